/*
 * Links boards to stored solutions. Each board is trimmed, its mover-reachable cells are marked,
 * and it is reoriented before hashing; isSaved and loadSavedPlayers then look records up by that
 * hash. loadSavedPlayers maps each stored mover start back through the inverse Rotation and the
 * trim offset, walks there and replays the stored letters. It returns one SavedPlayer per record,
 * each keeping the record's id for deleteFromDatabase.
 */
package com.galtelin.sokoban.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtelin.sokoban.positions.PositionBackup;
import com.galtelin.sokoban.positions.PositionRecord;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

public class SavedPlayer extends Player {
    /**
     * This is set only by loadSavedPlayers; an instance made any other way keeps 0.
     */
    private int recordId;

    /**
     * Returns false when there is no corner; otherwise it asks PositionBackup whether the hash has
     * a solution.
     */
    static public boolean isSaved(Field f, MessageDigest digest,
                                  SQLiteDatabase database) throws
            CloneNotSupportedException {
        boolean result = false;
        if (f.getCorner() != null) {
            byte[] boardHash = computeBoardHash(f, digest);
            result = PositionBackup.hasSolution(database, boardHash);
        }
        return result;
    }

    /**
     * A hash already stored on f is returned unchanged. Otherwise the work runs on a clone, so
     * only the new hash is written back to f, and later calls skip the work. Unlike
     * saveToDatabase, this path uses minimalSymmetry and digestCells with the given digest.
     */
    private static byte[] computeBoardHash(Field f, MessageDigest digest) throws
            CloneNotSupportedException {
        byte[] boardHash = f.getHash();
        if (boardHash == null) {
            Field board = (Field) f.clone();
            board.trim();
            int[][] dist = board
                    .computeDistances(board.getCorner(), null, 76);
            for (int y = 0; y < board.getHeight(); ++y)
                for (int x = 0; x < board.getWidth(); ++x)
                    if ((dist[y][x] != -1) && ((board.valueAt(x, y) & 0x30)
                            == 0))
                        board.setCell(x, y, board.valueAt(x, y) << 4);
            Rotation bestSymmetry = board.minimalSymmetry(digest);
            board.rotate(bestSymmetry);
            boardHash = board.digestCells(digest);
            f.setHash(boardHash);
        }
        return boardHash;
    }

    public static SavedPlayer[] loadSavedPlayers(Field f, Context context) throws
            CloneNotSupportedException, NoSuchAlgorithmException {
        Field copy = (Field) f.clone();
        Position origOffset = copy.getCorner();
        if (origOffset != null) {
            copy.trim();
            Position offset = copy.getCorner();
            // This is the shift between the corner before and after trimming. For example, a
            // corner at column 5, row 3 before and column 2, row 1 after gives offsetX 3 and
            // offsetY 2, which are added back to each stored start.
            int offsetX = origOffset.column - offset.column;
            int offsetY = origOffset.row - offset.row;

            int[][] dist = copy
                    .computeDistances(copy.getCorner(), null, 76);
            for (int y = 0; y < copy.getHeight(); ++y)
                for (int x = 0; x < copy.getWidth(); ++x)
                    if ((dist[y][x] != -1) && ((copy.valueAt(x, y) & 0x30)
                            == 0))
                        copy.setCell(x, y, copy.valueAt(x, y) << 4);

            // Orientation and hashing follow the same steps as saveToDatabase, and the rotated
            // copy keeps the dimensions used for the inverse transform below.
            Rotation shift = copy.sha1Symmetry();
            copy.rotate(shift);
            ArrayList resList = PositionBackup.loadPositions(context, copy
                    .sha1Hash());
            ArrayList playerList = new ArrayList();
            for (Iterator it = resList.iterator(); it.hasNext();) {
                PositionRecord record = (PositionRecord) it.next();
                SavedPlayer newPlayer = new SavedPlayer();
                newPlayer.setBoard((Field) f.clone());
                newPlayer.recordId = record.id;
                Position startPosition = new Position(record.moverX, record
                        .moverY);
                // Stored starts are in the reoriented, trimmed frame. The inverse shift returns
                // them to the trimmed frame, and the offset then returns them to the frame of f.
                startPosition = startPosition.transform(shift.inverse(), copy
                        .getWidth(), copy.getHeight());
                startPosition.column += offsetX;
                startPosition.row += offsetY;
                // hasBoxAt loads the walk from the corner to the stored start, and the redo loop
                // plays it out. The stored letters, which begin at the first push, then continue
                // from there.
                newPlayer.hasBoxAt(startPosition);
                while (newPlayer.canRedo()) {
                    newPlayer.redo();
                }
                newPlayer.appendMoves(transformMoves(record.udlr,
                        shift.inverse()));
                // appendMoves leaves moveAt's default flags in place, so the flags are recomputed
                // over the whole list.
                newPlayer.updateMoveFlags();
                playerList.add(newPlayer);
            }
            SavedPlayer[] result = new SavedPlayer[playerList.size()];
            result = (SavedPlayer[]) playerList.toArray(result);
            return result;
        } else {
            // Without a corner there is no hash, so no records are looked up.
            return new SavedPlayer[]{};
        }
    }

    public void deleteFromDatabase(Context context) {
        PositionBackup.deletePosition(context, recordId);
    }
}
