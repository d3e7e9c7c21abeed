/*
 * Keeps a board and two move stacks so that play can be undone and redone. moveAt and applyMove
 * change the board and push onto doneMoves, undo moves entries from there onto undoneMoves, and
 * redo sends them back through applyMove. hasBoxAt and withinLimit plan a path, load it into
 * undoneMoves and flag its ends, so that repeated redo calls play it out. Counting methods walk
 * doneMoves oldest first to build notation and statistics, and saveToDatabase stores a rewound,
 * trimmed and reoriented clone together with those figures.
 */
package com.galtelin.sokoban.engine;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtelin.sokoban.positions.PositionBackup;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class Player implements Parcelable, PlayerView, Cloneable {
    /**
     * These are the moves applied so far. Stack iteration runs from bottom to top, so the loops
     * below see them oldest first.
     */
    Stack doneMoves = new Stack();

    /**
     * These are the moves available to redo, popped from the top. A move recorded by moveAt clears
     * this stack, while applyMove leaves it intact so that redo can keep draining it.
     */
    Stack undoneMoves = new Stack();

    Field board;

    /**
     * Rewrites a move string under a Rotation and keeps each letter's case, so pushes stay
     * uppercase. For example, ROTATE90 turns "uR" into "rD", because UP becomes RIGHT and RIGHT
     * becomes DOWN. Any character other than U, D, L or R raises AssertionError from
     * directionFromChar.
     */
    static protected String transformMoves(String orig, Rotation change) {
        StringBuilder result = new StringBuilder();
        for (char k : orig.toCharArray()) {
            int nd = Directions.transformDirection(Directions
                    .directionFromChar(k), change);
            if (Character.isUpperCase(k)) {
                switch (nd) {
                case Directions.UP:
                    result.append('U');
                    break;
                case Directions.DOWN:
                    result.append('D');
                    break;
                case Directions.LEFT:
                    result.append('L');
                    break;
                case Directions.RIGHT:
                    result.append('R');
                    break;
                }
            } else {
                switch (nd) {
                case Directions.UP:
                    result.append('u');
                    break;
                case Directions.DOWN:
                    result.append('d');
                    break;
                case Directions.LEFT:
                    result.append('l');
                    break;
                case Directions.RIGHT:
                    result.append('r');
                    break;
                }
            }
        }
        return result.toString();
    }

    // Breadth-first search over box positions; limits holds the best
    // counts seen so far for each cell and push direction.
    private ArrayList search(Dimensions[][][] limits, Position end, Position
            avoid, MoveMetric metric, boolean collectHistory) throws
            CloneNotSupportedException {
        // Each state pairs a box position with the mover's cell (previous), its own Field and two
        // counters. A state is queued again for a cell and direction whenever it beats the stored
        // limits, so queue order alone does not decide the result.
        Queue expanded = new LinkedList();
        LinkedList solutions = new LinkedList();
        Stack pushRequired = new Stack();
        // This is a scratch grid that fillDistances overwrites for each candidate push.
        int[][] distances = new int[board.getHeight()][board.getWidth()];

        SearchState ss = new SearchState();
        ss.position = end;
        ss.moves = 0;
        ss.pushes = 0;
        // The search edits fields as it goes, so it starts from a clone and leaves board as it is.
        ss.field = (Field) board.clone();
        ss.previous = ss.field.getCorner();
        ss.history = new ArrayList();
        // Without a mover cell there is nothing to search, and null is returned.
        if (ss.previous != null) {
            expanded.add(ss);
        } else {
            return null;
        }

        while (!expanded.isEmpty()) {
            SearchState current = (SearchState) expanded.poll();
            // Every state that reaches avoid is kept, and the best of them is picked after the
            // queue drains.
            if (current.position.sameAs(avoid)) {
                solutions.add(current);
            }
            for (int k = Directions.UP; k <= Directions.DOWN; ++k) {
                // previousBox is where the box lands after a push in direction k. nextBox, on the
                // far side, is the cell the mover must stand on to push.
                Position previousBox = current.position.step(k, 1);
                Position nextBox = current.position.step(Directions.opposite
                        (k), 1);
                if ((current.field.containsPosition(nextBox)) && ((current
                        .field.valueAtPosition(nextBox) & 0x33) != 0)) {
                    boolean valid = false;
                    int changesRequired = 0;
                    // If the mover already stands on nextBox, no walk is needed and
                    // changesRequired stays 0. Otherwise the walk length is read from the distance
                    // map, where -1 means the cell cannot be reached.
                    if (current.previous.sameAs(nextBox)) {
                        valid = true;
                        if (collectHistory) {
                            // pushRequired is shared across iterations, so it is cleared before
                            // each use; otherwise an earlier walk would leak into this state's
                            // history.
                            pushRequired.clear();
                        }
                    } else {
                        current.field.fillDistances(distances,
                                                    current.previous, nextBox,
                                                    76);
                        if (distances[nextBox.row][nextBox.column] != -1) {
                            valid = true;
                            changesRequired = distances[nextBox.row][nextBox.column];
                            if (collectHistory) {
                                pushRequired.clear();
                                traceBack(distances, nextBox, pushRequired);
                            }
                        }
                    }
                    if (valid) {
                        // limits is indexed by cell and by k - 1, which gives each cell one entry
                        // per push direction.
                        Dimensions dm = limits[current.position.row][current
                                .position.column][k - 1];
                        boolean expand;
                        // A width of -1 means this cell and direction were never recorded, so the
                        // state is taken. Otherwise MOVES compares height (pushes plus walk) first
                        // and width second, and PUSHES does the reverse. For example, under PUSHES
                        // a stored width 3 and height 10, against moves 3 and a total of 8,
                        // expands because the widths tie and 10 > 8.
                        if (dm.width != -1) {
                            expand = (metric == MoveMetric.MOVES) && ((dm
                                    .height > current.pushes +
                                    changesRequired) || ((dm.height ==
                                    current.pushes + changesRequired) && 
                                    (dm.width > current.moves))) || (metric ==
                                    MoveMetric.PUSHES) && ((dm.width >
                                    current.moves) || ((dm.width ==
                                    current.moves) && (dm.height > current
                                    .pushes + changesRequired)));

                        } else expand = true;
                        if (expand) {
                            // The limit is recorded even when previousBox turns out unusable, so
                            // getReachableMap still counts this cell and direction as reached.
                            dm.width = current.moves;
                            dm.height = current.pushes + changesRequired;

                            if ((current.field.containsPosition(previousBox))
                                    && ((current.field.valueAtPosition
                                    (previousBox) & 0x33) != 0)) {
                                SearchState ps = new SearchState();
                                ps.position = previousBox;
                                // moves grows by one per push, while pushes also adds the walk
                                // length changesRequired.
                                ps.moves = current.moves + 1;
                                ps.pushes = current.pushes + changesRequired 
                                        + 1;
                                // DOWN is the last k of the loop, so current's field is never read
                                // again after this point and can be handed over instead of cloned.
                                // Every earlier direction needs its own copy, because later
                                // iterations still read current.field.
                                if (k == Directions.DOWN) ps.field = current
                                        .field;
                                else ps.field = (Field) current.field.clone();
                                ps.previous = current.position;
                                // History is built newest first: this push, then the walk in
                                // pushRequired's stack order, then the older history. Redo pops
                                // undoneMoves from its end, so the earliest move plays first.
                                if (collectHistory) {
                                    ps.history = new ArrayList();
                                    Move m = new Move();
                                    m.index = k;
                                    m.playerMoved = true;
                                    m.boxPushed = true;
                                    ps.history.add(m);
                                    ps.history.addAll(pushRequired);
                                    ps.history.addAll(current.history);
                                }
                                ps.field.setCell(current.previous, ps.field
                                        .valueAtPosition(current.previous) >> 4);
                                ps.field.setCell(current.position, ps.field
                                        .valueAtPosition(current.position) <<
                                        2);
                                ps.field.setCell(previousBox, ps.field
                                        .valueAtPosition(previousBox) << 2);
                                expanded.add(ps);
                            }
                        }
                    }
                }
            }
        }

        // Without history the caller only wants the filled limits, and null is returned.
        if (collectHistory) {
            SearchState selected = null;
            for (Iterator it = solutions.iterator(); it.hasNext();) {
                SearchState s = (SearchState) it.next();
                if (selected == null) selected = s;
                else {
                    // Only a strictly better state replaces selected, so ties keep the earlier
                    // one. MOVES ranks by the pushes counter and then by moves, and PUSHES ranks
                    // by moves and then by pushes.
                    if (metric == MoveMetric.MOVES) {
                        if ((s.pushes < selected.pushes) || ((s.pushes == 
                                selected.pushes) && (s.moves < selected.moves)))
                            selected = s;
                    }
                    if (metric == MoveMetric.PUSHES) {
                        if ((s.moves < selected.moves) || ((s.moves == 
                                selected.moves) && (s.pushes < selected.pushes)))
                            selected = s;
                    }
                }
            }
            if (selected != null) return selected.history;
            else return null;
        }

        return null;
    }

    // Walks the distance map back from the target and pushes the steps
    // that lead to it.
    private void traceBack(int[][] distances, Position start, Stack result) {
        // For example, suppose the target has distance 2, its upper neighbour has 1, and that
        // neighbour's left neighbour is the 0 cell. The loop then pushes DOWN and then RIGHT, and
        // popping gives RIGHT followed by DOWN, which is the walking order.
        int targetDistance = distances[start.row][start.column];
        int currentX = start.column;
        int currentY = start.row;
        // Each pass steps to a neighbour whose distance is exactly one lower, checking up, left,
        // right and down in that order, so ties go to the earlier one. Each Move records the
        // direction from that neighbour into the cell just left. The first Move pushed is
        // therefore the last step of the walk, and the top of result is the first step.
        while (targetDistance > 0) {
            --targetDistance;
            if ((currentY != 0) && (distances[currentY - 1][currentX] == 
                    targetDistance)) {
                --currentY;
                Move m = new Move();
                m.index = Directions.DOWN;
                // Only playerMoved is set. This is the flag moveAt records when only the shift-by-4
                // pair of cells changes.
                m.playerMoved = true;
                result.push(m);
            } else if ((currentX != 0) && (distances[currentY][currentX - 1] ==
                    targetDistance)) {
                --currentX;
                Move m = new Move();
                m.index = Directions.RIGHT;
                m.playerMoved = true;
                result.push(m);
            } else if ((currentX + 1 < board.getWidth()) && (distances
                    [currentY][currentX + 1] == targetDistance)) {
                ++currentX;
                Move m = new Move();
                m.index = Directions.LEFT;
                m.playerMoved = true;
                result.push(m);
            } else if ((currentY + 1 < board.getHeight()) && (distances
                    [currentY + 1][currentX] == targetDistance)) {
                ++currentY;
                Move m = new Move();
                m.index = Directions.UP;
                m.playerMoved = true;
                result.push(m);
            }
        }
    }

    /**
     * Flags a path loaded into undoneMoves. Index 0, redone last, gets undone; the top entry,
     * redone first, gets leftTarget; the entries between get pending. With three moves only index
     * 1 is pending, and with a single move that move gets both undone and leftTarget.
     */
    private void markEndpoints() {
        if (undoneMoves.size() > 0) {
            ((Move) undoneMoves.get(0)).undone = true;
            for (int k = 1; k < undoneMoves.size() - 1; ++k)
                ((Move) undoneMoves.get(k)).pending = true;
            ((Move) undoneMoves.get(undoneMoves.size() - 1)).leftTarget = true;
        }
    }

    public Field getBoard() {
        return board;
    }

    /**
     * Builds a Move that defaults to leftTarget and undone, then tries the push before the step,
     * because the step test reads dest after the push has shifted it. A move where the mover did
     * not change cell is still returned but is not recorded, and only a recorded move clears the
     * redo stack. With no corner the board stays untouched and playerMoved stays false.
     */
    @Override
    public Move moveAt(int direction) {
        Move move = new Move();
        move.index = direction;
        move.leftTarget = true;
        move.undone = true;
        Position start = board.getCorner();
        if (start != null) {
            Position dest;
            Position nextDest;
            switch (direction) {
            case Directions.UP:
                dest = start.moveUp(1);
                nextDest = start.moveUp(2);
                break;
            case Directions.DOWN:
                dest = start.moveDown(1);
                nextDest = start.moveDown(2);
                break;
            case Directions.LEFT:
                dest = start.moveLeft(1);
                nextDest = start.moveLeft(2);
                break;
            case Directions.RIGHT:
                dest = start.moveRight(1);
                nextDest = start.moveRight(2);
                break;
            default:
                throw new AssertionError("Invalid direction");
            }
            if ((board.containsPosition(nextDest)) && ((board.valueAtPosition
                    (dest) & 0xc) != 0) && ((board
                    .valueAtPosition(nextDest) & 3) 
                    != 0)) {
                board.setCell(nextDest, board.valueAtPosition(nextDest) << 2);
                board.setCell(dest, board.valueAtPosition(dest) >> 2);
                move.boxPushed = true;
            }
            if ((board.containsPosition(dest)) && ((board.valueAtPosition
                    (dest) & 3) != 0)) {
                board.setCell(dest, board.valueAtPosition(dest) << 4);
                board.setCell(start, board.valueAtPosition(start) >> 4);
                move.playerMoved = true;
            }
            // onTarget comes from the board after this attempt and is set even when nothing moved.
            if (board.hasNoGoals()) move.onTarget = true;
            if (move.isPlayerMoved()) {
                doneMoves.push(move);
                undoneMoves.clear();
            }
        }
        return move;
    }

    /**
     * Moves with boxPushed are written uppercase, others lowercase. Strict mode drops lowercase
     * moves before the first uppercase one. For example, steps r, u, then L with boxPushed, then
     * d give "Ld" in strict mode and "ruLd" otherwise.
     */
    public String getNotation(boolean strict) {
        StringBuilder builder = new StringBuilder();
        // This flag stays true once the first push is seen, so strict mode drops only the leading
        // walk.
        boolean boxPushed = false;
        for (Iterator i = doneMoves.iterator(); i.hasNext();) {
            Move move = (Move) i.next();
            if (move.boxPushed) {
                switch (move.index) {
                case Directions.UP:
                    builder.append('U');
                    break;
                case Directions.DOWN:
                    builder.append('D');
                    break;
                case Directions.LEFT:
                    builder.append('L');
                    break;
                case Directions.RIGHT:
                    builder.append('R');
                    break;
                }
                boxPushed = true;
            } else if (boxPushed || !strict) switch (move.index) {
            case Directions.UP:
                builder.append('u');
                break;
            case Directions.DOWN:
                builder.append('d');
                break;
            case Directions.LEFT:
                builder.append('l');
                break;
            case Directions.RIGHT:
                builder.append('r');
                break;
            }
        }
        return builder.toString();
    }

    public void saveToDatabase(Context context) throws
            CloneNotSupportedException, NoSuchAlgorithmException {
        // The work is done on a clone, so rewinding and trimming leave this game as it is. Nothing
        // is stored when there is no corner.
        Player copy = (Player) clone();
        if (copy.getBoard().getCorner() != null) {
            // Rewinds, then replays moves up to the first one with boxPushed. This makes start
            // the cell before that move, matching the leading steps that getNotation(true) drops
            // below.
            copy.undoAll();
            while ((copy.canRedo()) && (!((Move) copy.undoneMoves.peek())
                    .boxPushed))
                copy.redo();

            // f is copy's own board, so the trim here and the later transform of copy both act on
            // it.
            Field f = copy.getBoard();
            f.trim();
            Position start = f.getCorner();

            // Cells that the distance map from start reaches, and whose value has no bits in 0x30,
            // are shifted left by 4. The hash below therefore reflects the whole area reachable
            // from start.
            int[][] goaldist = f.computeDistances(start, null, 76);
            for (int y = 0; y < f.getHeight(); ++y)
                for (int x = 0; x < f.getWidth(); ++x)
                    if ((goaldist[y][x] != -1) && ((f.valueAt(x, y) & 0x30)
                            == 0)) f.setCell(x, y, f
                            .valueAt(x, y) << 4);

            // One shift moves start, measured with f's size before rotation, and rotates copy and
            // with it f. sha1Hash has to run after that rotation, or the record would be keyed to
            // the unrotated board.
            Rotation shift = f.sha1Symmetry();
            Position movedStart = start.transform(shift, f.getWidth(), f
                    .getHeight());
            copy.transform(shift);

            byte[] boardHash = f.sha1Hash();
            // A fresh clone keeps every move, not just those after the rewind. Transformed by the
            // same shift, its notation and counts match the stored orientation, and strict
            // notation begins at the first push, in line with movedStart.
            copy = (Player) clone();
            copy.transform(shift);
            String notation = copy.getNotation(true);

            PositionBackup.savePosition(context, boardHash, movedStart.column,
                                        movedStart.row, copy.getBoard()
                                                .hasNoGoals(), copy
                    .getPushCount(), copy.getDirectionChanges(), copy
                    .getPushBlockCount(), copy.getBoxPushCount(), notation);
        }
    }

    public void setBoard(Field board) {
        this.board = board;
    }

    /**
     * Replays a Move from its stored flags instead of testing the board, using the same
     * push-then-step order as moveAt. The board must have a corner. undoneMoves is left alone,
     * which lets redo call this method repeatedly.
     */
    public void applyMove(Move move) {
        Position start = board.getCorner();
        Position dest;
        Position nextDest;
        switch (move.index) {
        case Directions.UP:
            dest = start.moveUp(1);
            nextDest = start.moveUp(2);
            break;
        case Directions.DOWN:
            dest = start.moveDown(1);
            nextDest = start.moveDown(2);
            break;
        case Directions.LEFT:
            dest = start.moveLeft(1);
            nextDest = start.moveLeft(2);
            break;
        case Directions.RIGHT:
            dest = start.moveRight(1);
            nextDest = start.moveRight(2);
            break;
        default:
            throw new AssertionError("Invalid direction");
        }
        if (move.boxPushed) {
            board.setCell(nextDest, board.valueAtPosition(nextDest) << 2);
            board.setCell(dest, board.valueAtPosition(dest) >> 2);
        }
        if (move.playerMoved) {
            board.setCell(dest, board.valueAtPosition(dest) << 4);
            board.setCell(start, board.valueAtPosition(start) >> 4);
        }
        doneMoves.push(move);
    }

    /**
     * Rotates the board and rewrites each done move's direction by the same Rotation, so notation
     * read afterwards is in the rotated frame.
     */
    public void transform(Rotation r) {
        board.rotate(r);
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move m = (Move) it.next();
            m.index = Directions.transformDirection(m.index, r);
        }
    }

    /**
     * Plays each letter through moveAt. A letter that is not a direction, or one where the mover
     * cannot move, raises AssertionError, and the letters before it stay applied.
     */
    protected void appendMoves(String moves) {
        for (char k : moves.toCharArray())
            if (!moveAt(Directions.directionFromChar(k)).isPlayerMoved())
                throw new AssertionError("appendUDLRString: cannot append " +
                        k);
    }

    /**
     * Finds a walk from the corner to end on the distance map. If end is reachable, the walk
     * replaces undoneMoves, ready for redo, and true is returned. If end is unreachable or there
     * is no corner, undoneMoves is left as it was.
     */
    @Override
    public boolean hasBoxAt(Position end) {
        boolean result = false;

        Position start = board.getCorner();
        if (start != null) {
            int[][] distance = board.computeDistances(start, end, 76);
            if (distance[end.row][end.column] != -1) {
                undoneMoves.clear();
                traceBack(distance, end, undoneMoves);
                markEndpoints();
                result = true;
            }
        }
        return result;
    }

    /**
     * Every limit starts at -1, meaning unseen, for each cell and each of the four push
     * directions, and the plan that search returns replaces undoneMoves. When no state reaches
     * avoid, the result is false and undoneMoves keeps its content.
     */
    @Override
    public boolean withinLimit(Position end, Position avoid, MoveMetric metric)
    throws CloneNotSupportedException {
        boolean result = true;
        Dimensions[][][] limits = new Dimensions[board.getHeight()][board
                .getWidth()][4];
        for (int i = 0; i < board.getHeight(); ++i)
            for (int j = 0; j < board.getWidth(); ++j)
                for (int k = 0; k < 4; ++k) {
                    limits[i][j][k] = new Dimensions();
                    limits[i][j][k].width = -1;
                    limits[i][j][k].height = -1;
                }

        ArrayList collected = search(limits, end, avoid, metric, true);
        if (collected != null) {
            undoneMoves.clear();
            undoneMoves.addAll(collected);
            markEndpoints();
        } else result = false;

        return result;
    }

    public int getMoveCount() {
        return doneMoves.size();
    }

    /**
     * Non-direction characters are skipped, while valid ones are actually played on this board.
     * The scan stops at the first move that fails, leaving the earlier ones applied, and an empty
     * string returns true.
     */
    public boolean isValidMoves(String moves) {
        boolean result = true;
        for (char k : moves.toCharArray())
            if (Directions.isDirectionChar(k))
                if (!moveAt(Directions.directionFromChar(k)).isPlayerMoved()) {
                    result = false;
                    break;
                }
        return result;
    }

    /**
     * Runs search without history, only to fill the limits.
     */
    @Override
    public boolean[][] getReachableMap(Position start) throws
            CloneNotSupportedException {
        Dimensions[][][] limits = new Dimensions[board.getHeight()][board
                .getWidth()][4];
        for (int i = 0; i < board.getHeight(); ++i)
            for (int j = 0; j < board.getWidth(); ++j)
                for (int k = 0; k < 4; ++k) {
                    limits[i][j][k] = new Dimensions();
                    limits[i][j][k].width = -1;
                    limits[i][j][k].height = -1;
                }
        search(limits, start, null, MoveMetric.PUSHES, false);
        boolean[][] result = new boolean[board.getHeight()][board.getWidth()];
        // The inner loop ORs all four direction entries, so a cell reached from any direction
        // counts as reachable.
        for (int i = 0; i < board.getHeight(); ++i)
            for (int j = 0; j < board.getWidth(); ++j)
                for (int k = 0; k < 4; ++k) result[i][j] = (limits[i][j][k]
                        .width != -1) || result[i][j];

        return result;
    }

    /**
     * Only done moves flagged boxPushed are counted; walking steps are not.
     */
    public int getPushCount() {
        int result = 0;
        for (Iterator it = doneMoves.iterator(); it.hasNext();)
            if (((Move) it.next()).boxPushed) ++result;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.clone shares the stacks and the board, so both are replaced: the board is cloned, and
     * each Move is cloned into new stacks in the same order.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Player result = (Player) super.clone();
        result.board = (Field) board.clone();
        result.doneMoves = new Stack();
        result.undoneMoves = new Stack();
        for (Iterator it = doneMoves.iterator(); it.hasNext();)
            result.doneMoves.add(((Move) it.next()).clone());
        for (Iterator it = undoneMoves.iterator(); it.hasNext();)
            result.undoneMoves.add(((Move) it.next()).clone());
        return result;
    }

    /**
     * Counts boxPushed moves whose direction differs from the previous one. Any other move
     * resets lastMove to 0, which no direction uses, so the next one counts again. For example, L,
     * L, u, L, R gives 3.
     */
    public int getDirectionChanges() {
        int result = 0;
        int lastMove = 0;
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            if (move.boxPushed) {
                if (move.index != lastMove) ++result;
                lastMove = move.index;
            } else {
                lastMove = 0;
            }
        }
        return result;
    }

    /**
     * Tracks the mover relative to (0,0). A boxPushed move is not counted when it lands on dest.
     * For example, with R, R both boxPushed, the first leaves start (1,0) and dest (2,0); the
     * second lands on (2,0), so the total stays 1.
     */
    public int getBoxPushCount() {
        Position start = new Position(0, 0);
        int result = 0;
        // dest starts out null, so the first push always counts.
        Position dest = null;
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            // start advances on every done move, push or walk, so it tracks the mover's offset
            // from the first cell.
            start = start.step(move.index, 1);
            if (move.boxPushed) {
                if (!start.sameAs(dest)) ++result;
                dest = start.step(move.index, 1);
            }
        }
        return result;
    }

    /**
     * Counts runs of consecutive boxPushed moves. For example, u, L, L, r, L gives 2.
     */
    public int getPushBlockCount() {
        boolean boxPushed = false;
        int result = 0;
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            if (move.boxPushed) {
                if (!boxPushed) ++result;
            }
            boxPushed = move.boxPushed;
        }
        return result;
    }

    /**
     * Pops until doneMoves is empty, which leaves every move on undoneMoves with the first move on
     * top, ready to redo.
     */
    public void undoAll() {
        while (getMoveCount() > 0)
            undo();
    }

    /**
     * The corner is read before any change, so both blocks use the cell the move ended on. The
     * playerMoved shifts are reversed first, the opposite of applyMove's order.
     */
    public Move undo() {
        // Nothing changes and null is returned when doneMoves is empty.
        Move result = null;
        if (canUndo()) {
            Move move = (Move) doneMoves.pop();
            Position start = board.getCorner();
            // step(index, -1) is the cell the move started from, and step(index, 1) is where a
            // pushed box now sits.
            if (move.playerMoved) {
                board.setCell(start, board.valueAtPosition(start) >> 4);
                board.setCell(start.step(move.index, -1), board.valueAtPosition
                        (start.step(move.index, -1)) << 4);
            }
            if (move.boxPushed) {
                board.setCell(start, board.valueAtPosition(start) << 2);
                board.setCell(start.step(move.index, 1), board.valueAtPosition
                        (start.step(move.index, 1)) >> 2);
            }
            undoneMoves.add(move);
            result = move;
        }
        return result;
    }

    /**
     * Pops the most recently undone or planned move and replays it through applyMove. Returns null
     * when there is nothing to redo.
     */
    public Move redo() {
        Move result = null;
        if (canRedo()) {
            Move move = (Move) undoneMoves.pop();
            applyMove(move);
            result = move;
        }
        return result;
    }

    public boolean canUndo() {
        return doneMoves.size() > 0;
    }

    public boolean canRedo() {
        return undoneMoves.size() > 0;
    }

    /**
     * The first move, and each move after a run's last boxPushed move, get leftTarget. That last
     * move of each run gets undone, and every other move gets pending. A run ends when the next
     * boxPushed move does not land on dest, as in getBoxPushCount.
     */
    public void updateMoveFlags() {
        Position current = new Position(0, 0);
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            // All three flags are cleared first, so repeated calls give the same result.
            move.leftTarget = false;
            move.pending = false;
            move.undone = false;
        }
        if (doneMoves.size() > 0) {
            ((Move) doneMoves.get(0)).leftTarget = true;
        }
        Position dest = null;
        Move lastMove = null;
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            current = current.step(move.index, 1);
            if (move.boxPushed) {
                // The first push has no lastMove to close, so no run end is marked for it.
                if (!current.sameAs(dest) && (lastMove != null)) {
                    lastMove.undone = true;
                    int ind = doneMoves.indexOf(lastMove);
                    if ((ind != -1) && (doneMoves.size() > ind + 1)) ((Move)
                            doneMoves.get(ind + 1)).leftTarget = true;
                }
            }
            if (move.boxPushed) {
                dest = current.step(move.index, 1);
                lastMove = move;
            }
        }
        // The final push always closes the last run.
        if (lastMove != null) lastMove.undone = true;
        for (Iterator it = doneMoves.iterator(); it.hasNext();) {
            Move move = (Move) it.next();
            // pending goes to every move that received neither of the other flags.
            if (!move.leftTarget && !move.undone) move.pending = true;
        }
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR for reading a Player back
     * from a Parcel.
     */
    public static final Creator CREATOR = new PlayerCreator();

    /**
     * Parcel data is read in order, so whatever restores it must read doneMoves, undoneMoves and
     * board in this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(doneMoves);
        dest.writeTypedList(undoneMoves);
        dest.writeParcelable(board, flags);
    }
}
