/*
 * Stores a rectangular level grid as a row-major int array (index width * row + column) and
 * provides queries, transforms and analysis over it. Cells are written through setCell and read
 * through valueAt or valueAtPosition, while rotate, trim and resize replace the array and the
 * dimensions, so callers must reread getWidth and getHeight after them. fillDistances is a
 * breadth-first search that trim, findDeadSquares and removeUnreachableFloor start from getCorner,
 * with 64 as the blocking mask, to separate reachable cells from the rest. digestCells and
 * minimalSymmetry turn cells into symbol bytes through cellSymbol and hash them; the hash field is
 * only stored and returned here.
 */
package com.galtelin.sokoban.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;

/**
 * Grid methods take the column before the row (valueAt(i, j)), while Position values are read
 * through their row and column fields.
 */
public final class Field implements Parcelable, Grid, Cloneable {
    public static final Creator CREATOR = new FieldCreator();
    /**
     * Kept at width * height entries by every method here; package code may read or write it
     * directly.
     */
    int[] cells;
    private int width;
    private int height;
    /**
     * Set from outside through setHash; no method here computes or clears it, so it is not
     * refreshed when the cells change.
     */
    private byte[] hash;

    /**
     * All cells start as 0, which cellSymbol has no symbol for, so digestCells and minimalSymmetry
     * throw AssertionError until every cell holds a single known bit.
     */
    public Field(int w, int h) {
        width = w;
        height = h;
        cells = new int[w * h];
    }

    /**
     * Maps each single-bit cell value to one text byte for hashing; 0, combined bits and any other
     * value raise AssertionError.
     */
    private static byte cellSymbol(int cell) {
        switch (cell) {
            case 1: return ' ';
            case 2: return '.';
            case 4: return '$';
            case 8: return '*';
            case 16: return '@';
            case 32: return '+';
            case 64: return '#';
            default: throw new AssertionError("No NONE");
        }
    }

    @Override
    public final int getWidth() {
        return width;
    }

    /**
     * Shifts every row one column left in place and zero-fills the last column; width is not
     * changed, so trim counts the shrinking width itself and applies it with resize at the end.
     */
    private void removeLeftColumn() {
        int j;
        for (j = 0; j < height; j++) {
            for (int i = 0; i < width - 1; i++) {
                cells[width * j + i] = cells[width * j + i + 1];
            }
        }

        for (j = 0; j < height; j++) {
            cells[width * j + width - 1] = 0;
        }
    }

    @Override
    public final int valueAt(int i, int j) {
        // No bounds check: a column of width or more reads into the next row, and only an index
        // past the array throws.
        return cells[width * j + i];
    }

    @Override
    public final int valueAtPosition(Position position) {
        return cells[position.row * width + position.column];
    }

    public final void setCell(int i, int j, int value) {
        cells[width * j + i] = value;
    }

    /**
     * Builds a new array with the dimensions swapped, where new (row i, column j) takes old (row
     * height-1-j, column i). Example: for a grid 3 wide and 2 high the result is 2 wide and 3
     * high, and new (0,0) comes from old row 1, column 0, so the bottom-left corner moves to the
     * top-left, a clockwise turn.
     */
    private void rotate90() {
        int newHeight = width;
        int newWidth = height;
        int[] newCells = new int[newWidth * newHeight];
        for (int i = 0; i < newHeight; i++) {
            for (int j = 0; j < newWidth; j++) {
                newCells[i * newWidth + j] = cells[(height - 1 - j) * width + i];
            }
        }
        cells = newCells;
        width = newWidth;
        height = newHeight;
    }

    /**
     * Shifts all rows up by one in place and zero-fills the bottom row; height keeps its value, as
     * width does in removeLeftColumn.
     */
    private void removeTopRow() {
        int j;
        for (j = 0; j < height - 1; j++) {
            for (int i = 0; i < width; i++) {
                cells[width * j + i] = cells[width * (j + 1) + i];
            }
        }

        for (j = 0; j < width; j++) {
            cells[width * (height - 1) + j] = 0;
        }
    }

    /**
     * Composes the private transforms: ROTATE270 is a 180 turn followed by a 90 turn, and each
     * FLIP variant applies its turn first and flipVertical last. Any value not tested here, such
     * as NONE, leaves the grid unchanged, and hash is not refreshed.
     */
    public void rotate(Rotation rotation) {
        if (rotation == Rotation.ROTATE90) {
            rotate90();
        }
        if (rotation == Rotation.ROTATE180) {
            rotate180();
        }
        if (rotation == Rotation.ROTATE270) {
            rotate180();
            rotate90();
        }
        if (rotation == Rotation.FLIP) {
            flipVertical();
        }
        if (rotation == Rotation.ROTATE90FLIP) {
            rotate90();
            flipVertical();
        }
        if (rotation == Rotation.ROTATE180FLIP) {
            rotate180();
            flipVertical();
        }
        if (rotation == Rotation.ROTATE270FLIP) {
            rotate180();
            rotate90();
            flipVertical();
        }
    }

    /**
     * Reversing the row-major array turns the grid by 180 degrees, so width and height keep their
     * values.
     */
    private void rotate180() {
        int newCells[] = new int[width * height];
        int cellCount = newCells.length;
        for (int i = 0; i < cellCount; i++) {
            newCells[i] = cells[cellCount - 1 - i];
        }
        cells = newCells;

    }

    /**
     * Mirrors top to bottom: new row j takes old row height-1-j, with columns unchanged.
     */
    private void flipVertical() {
        int newCells[] = new int[width * height];

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                newCells[width * j + i] = cells[width * (height - 1 - j) + i];
            }
        }
        cells = newCells;
    }

    public final void setCell(Position position, int value) {
        cells[position.row * width + position.column] = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeIntArray(cells);
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    // Breadth-first search from start over cells that do not match mask; stops as soon as end is reached.
    public void fillDistances(int[][] distances, Position start, Position end, int mask) {
        int i;
        int j;
        SearchNode nextNode;
        // Every cell starts at -1, meaning not reached; the array must have at least height rows
        // of width columns.
        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                distances[j][i] = -1;
            }

        }
        // Processed nodes are pushed on this free list and reused for later enqueues instead of
        // allocating a node per reached cell.
        SearchNode freeListHead = null;
        SearchNode queueHead;
        SearchNode queueTail = queueHead = new SearchNode();
        // In SearchNode, distance holds the column, heuristic the row and steps the path length;
        // the start cell itself is not tested against mask.
        queueHead.distance = start.column;
        queueHead.heuristic = start.row;
        queueHead.steps = 0;
        // Example with mask 64 on a one-row grid holding 1, 1, 64, 1 and the start at column 0:
        // the distances become 0, 1, -1, -1, since the 64 cell blocks the way to the last cell.
        distances[queueHead.heuristic][queueHead.distance] = 0;
        // The queue is a singly linked list from queueHead to queueTail; the loop follows next
        // while new nodes are appended at the tail, and ends once the last appended node has been
        // processed.
        for (SearchNode currentNode = queueHead; currentNode != null; currentNode = nextNode) {
            i = currentNode.distance;
            // Neighbour above. Each neighbour is enqueued only if it lies inside the grid, shares
            // no bit with mask and is still -1, so every cell keeps its first, shortest distance.
            j = currentNode.heuristic - 1;
            if (j >= 0) {
                if ((cells[width * j + i] & mask) == 0) {
                    if (distances[j][i] == -1) {
                        int d = currentNode.steps + 1;
                        distances[j][i] = d;
                        // Reaching end records its distance and returns at once, leaving farther
                        // cells at -1; with end null the search floods every reachable cell.
                        if (end == null || i != end.column || j != end.row) {
                            SearchNode newSearchNode;
                            if (freeListHead != null) {
                                newSearchNode = freeListHead;
                                freeListHead = freeListHead.next;
                            } else {
                                newSearchNode = new SearchNode();
                            }
                            newSearchNode.distance = i;
                            newSearchNode.heuristic = j;
                            newSearchNode.steps = d;
                            queueTail.next = newSearchNode;
                            queueTail = newSearchNode;
                        } else {
                            return;
                        }
                    }
                }
            }
            // Neighbour to the left; here j is the column and i the row, the reverse of the block
            // above.
            j = currentNode.distance - 1;
            i = currentNode.heuristic;
            if (j >= 0 && (cells[width * i + j] & mask) == 0 && distances[i][j] == -1) {
                int d = currentNode.steps + 1;
                distances[i][j] = d;
                if (end != null && j == end.column && i == end.row) {
                    return;
                }
                SearchNode newSearchNode;
                if (freeListHead != null) {
                    newSearchNode = freeListHead;
                    freeListHead = freeListHead.next;
                } else {
                    newSearchNode = new SearchNode();
                }
                newSearchNode.distance = j;
                newSearchNode.heuristic = i;
                newSearchNode.steps = d;
                queueTail.next = newSearchNode;
                queueTail = newSearchNode;
            }
            // Neighbour below.
            j = currentNode.distance;
            i = currentNode.heuristic + 1;
            if (i < height && (cells[width * i + j] & mask) == 0) {
                if (distances[i][j] == -1) {
                    int d = currentNode.steps + 1;
                    distances[i][j] = d;
                    if (end != null && j == end.column && i == end.row) {
                        return;
                    }
                    SearchNode newSearchNode;
                    if (freeListHead != null) {
                        newSearchNode = freeListHead;
                        freeListHead = freeListHead.next;
                    } else {
                        newSearchNode = new SearchNode();
                    }
                    newSearchNode.distance = j;
                    newSearchNode.heuristic = i;
                    newSearchNode.steps = d;
                    queueTail.next = newSearchNode;
                    queueTail = newSearchNode;
                }
            }
            // Neighbour to the right.
            j = currentNode.distance + 1;
            i = currentNode.heuristic;
            if (j < width && (cells[width * i + j] & mask) == 0 && distances[i][j] == -1) {
                int d = currentNode.steps + 1;
                distances[i][j] = d;
                if (end == null || j != end.column || i != end.row) {
                    SearchNode newSearchNode;
                    if (freeListHead != null) {
                        newSearchNode = freeListHead;
                        freeListHead = freeListHead.next;
                    } else {
                        newSearchNode = new SearchNode();
                    }
                    newSearchNode.distance = j;
                    newSearchNode.heuristic = i;
                    newSearchNode.steps = d;
                    queueTail.next = newSearchNode;
                    queueTail = newSearchNode;
                } else {
                    return;
                }
            }
            // next is read before the node is recycled because recycling overwrites next with the
            // free-list link.
            nextNode = currentNode.next;
            currentNode.next = freeListHead;
            freeListHead = currentNode;
        }

    }

    /**
     * Returns true at the first cell flagged in freeze whose value has bit 4 or 8 (mask 0xc, the
     * values cellSymbol writes as '$' and '*'); freeze must cover height rows of width columns.
     */
    public boolean hasMarkedGoal(boolean[][] freeze) {
        for (int row = 0; row < getHeight(); ++row) {
            for (int col = 0; col < getWidth(); ++col) {
                if (freeze[row][col] && (valueAt(col, row) & 0xc) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries are -1 for cells not reached, and with a non-null end also for cells left unvisited
     * when the search stops early.
     */
    public int[][] computeDistances(Position start, Position end, int mask) {
        int[][] distances = new int[getHeight()][getWidth()];
        fillDistances(distances, start, end, mask);
        return distances;
    }

    /**
     * Hashes one symbol byte per cell in row-major order; the dimensions are not fed in, so the
     * digest covers only the symbol sequence.
     */
    public byte[] digestCells(MessageDigest digest) {
        byte[] cellDigest = new byte[width * height];
        int i = 0;
        int count = cellDigest.length;
        while (i < count) {
            cellDigest[i] = cellSymbol(cells[i]);
            ++i;
        }

        return digest.digest(cellDigest);
    }

    /**
     * Serialises the cells in eight scan orders, each being the row-major reading the grid would
     * have after rotate with that label, digests each, and returns the label that
     * ByteArrayComparator ranks lowest. Ties keep the earlier label, starting from NONE, and the
     * grid is not changed. One MessageDigest serves all eight because digest() resets it after
     * each call.
     */
    public Rotation minimalSymmetry(MessageDigest messageDigest) {
        Rotation bestRotation = Rotation.NONE;
        byte[] testBuffer = new byte[width * height];
        Comparator comparator = new ByteArrayComparator(this);
        for (int i = 0; i < testBuffer.length; i++) {
            testBuffer[i] = cellSymbol(cells[i]);
        }
        byte[] identityHash = messageDigest.digest(testBuffer);
        int k = 0;
        // Column by column, bottom to top within each column: the reading rotate90 produces.
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }
        byte[] tmpWinner = messageDigest.digest(testBuffer);

        // ROTATE90 wins only if it ranks strictly below the identity; otherwise tmpWinner falls
        // back to the identity digest so later orders compare with the current best.
        if (comparator.compare(tmpWinner, identityHash) < 0) {
            bestRotation = Rotation.ROTATE90;
        } else {
            tmpWinner = identityHash;
        }
        k = 0;
        // Reverse row-major order, the same sequence rotate180 leaves in the array.
        for (int i = testBuffer.length - 1; i >= 0; i--) {
            testBuffer[k] = cellSymbol(cells[i]);
            k++;
        }
        byte[] currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            bestRotation = Rotation.ROTATE180;
            tmpWinner = currentHash;
        }

        k = 0;
        // Columns right to left, each read top to bottom: the reading after an anticlockwise turn.
        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }
        currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            bestRotation = Rotation.ROTATE270;
            tmpWinner = currentHash;
        }

        k = 0;
        // Rows bottom to top, each left to right: the flipVertical reading.
        for (int j = height - 1; j >= 0; j--) {
            for (int i = 0; i < width; i++) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }
        currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            bestRotation = Rotation.FLIP;
            tmpWinner = currentHash;
        }

        k = 0;
        // Columns right to left, each read bottom to top: a clockwise turn followed by a vertical
        // flip.
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }

        currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            bestRotation = Rotation.ROTATE90FLIP;
            tmpWinner = currentHash;
        }
        k = 0;
        // Rows top to bottom, each right to left: a 180 turn followed by a vertical flip.
        for (int j = 0; j < height; j++) {
            for (int i = width - 1; i >= 0; i--) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }

        currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            bestRotation = Rotation.ROTATE180FLIP;
            tmpWinner = currentHash;
        }
        k = 0;
        // Columns left to right, each read top to bottom, which is the transpose.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                testBuffer[k] = cellSymbol(cells[width * j + i]);
                k++;
            }
        }

        currentHash = messageDigest.digest(testBuffer);
        if (comparator.compare(currentHash, tmpWinner) < 0) {
            // tmpWinner is not updated here because nothing is compared after this candidate.
            bestRotation = Rotation.ROTATE270FLIP;
        }
        return bestRotation;
    }

    /**
     * Copies the overlapping top-left block into a new array, padding new cells with 0 and
     * dropping cells beyond the new bounds. Example: resizing a 2 by 2 grid holding [1,2,3,4] to 3
     * wide and 1 high gives [1,2,0].
     */
    void resize(int newWidth, int newHeight) {
        int finalWidth = newWidth;
        int finalHeight = newHeight;

        int[] newCells = new int[newWidth * newHeight];
        for (int j = 0; j < newHeight; j++) {
            for (int i = 0; i < newWidth; i++) {
                if (i >= width || j >= height) {
                    newCells[j * newWidth + i] = 0;
                } else {
                    newCells[j * newWidth + i] = cells[j * width + i];
                }
            }
        }
        width = finalWidth;
        height = finalHeight;

        cells = newCells;
    }

    @Override
    public final boolean containsPosition(Position position) {
        // Level.parseMap uses this bounds test to decide when to grow the grid.
        return (position.column >= 0) && (position.column < width) && (position.row >= 0) && (position.row < height);
    }

    /**
     * Returns true only when no cell holds exactly 4; cells holding 8 or 4 combined with other
     * bits do not count.
     */
    public final boolean hasNoGoals() {
        for (int row = 0; row < getHeight(); ++row) {
            for (int col = 0; col < getWidth(); ++col) {
                if (valueAt(col, row) == 4) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies width, height and the hash reference; only the cell array is
        // duplicated, so edits to a clone's cells do not reach the original.
        Field clone = (Field) super.clone();
        clone.cells = (int[]) cells.clone();
        return clone;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final Position getCorner() {
        // Scans rows top to bottom, each left to right, and returns the first cell with bit 16 or
        // 32 (mask 0x30, written '@' or '+'), or null when there is none; the analysis methods
        // start their searches there.
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                if ((valueAt(col, row) & 0x30) != 0) {
                    return new Position(col, row);
                }
            }
        }
        return null;
    }

    public void trim() {
        // Requires a cell with bit 16 or 32, since getCorner's result is passed as the search
        // start; every cell not reached through non-64 cells becomes 64.
        int[][] distances = computeDistances(getCorner(), null, 64);
        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (distances[row][col] == -1) {
                    setCell(col, row, 64);
                }
                // Reachable cells can still hold 0, because 0 shares no bit with mask 64, so those
                // become 64 as well.
                if (valueAt(col, row) == 0) {
                    setCell(col, row, 64);
                }
            }
        }
        int newWidth = getWidth();
        int newHeight = getHeight();
        int j;
        boolean allOutside;
        // Left and top edges are removed by shifting cells, because resize keeps only the top-left
        // block. The start cell keeps its nonzero value and is never set to 64, so each edge loop
        // stops before the size reaches zero.
        do {
            allOutside = true;
            for (j = 0; j < newHeight; j++) {
                if (valueAt(0, j) != 64) {
                    allOutside = false;
                }
            }
            if (allOutside) {
                removeLeftColumn();
                newWidth--;
            }
        } while (allOutside);
        do {
            allOutside = true;
            for (j = 0; j < newWidth; j++) {
                if (valueAt(j, 0) != 64) {
                    allOutside = false;
                }
            }
            if (allOutside) {
                removeTopRow();
                newHeight--;
            }
        } while (allOutside);
        // Right and bottom edges only shrink the counted size; resize drops them when it copies
        // the top-left block.
        do {
            allOutside = true;
            for (j = 0; j < newHeight; j++) {
                if (valueAt(newWidth - 1, j) != 64) {
                    allOutside = false;
                }
            }
            if (allOutside) {
                newWidth--;
            }
        } while (allOutside);
        do {
            allOutside = true;
            for (j = 0; j < newWidth; j++) {
                if (valueAt(j, newHeight - 1) != 64) {
                    allOutside = false;
                }
            }
            if (allOutside) {
                newHeight--;
            }
        } while (allOutside);

        resize(newWidth, newHeight);
    }

    /**
     * Creates a new SHA1 digest per call; NoSuchAlgorithmException propagates if the platform does
     * not provide it.
     */
    public byte[] sha1Hash() throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        return digestCells(sha1);
    }

    /**
     * Returns only the label of the lowest-ranked orientation under SHA1; the grid is left as it
     * is.
     */
    public Rotation sha1Symmetry() throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        return minimalSymmetry(sha1);
    }

    public byte[] getHash() {
        return hash;
    }

    public boolean[][] findDeadSquares() {
        // With no getCorner cell every flag stays false; otherwise the three passes below only set
        // flags, and only on cells reached from that cell through non-64 cells.
        boolean[][] squares = new boolean[getHeight()][getWidth()];

        Position cornerPos = getCorner();
        if (cornerPos != null) {
            int[][] distances;
            distances = computeDistances(cornerPos, null, 64);
            // single cells
            for (int row = 0; row < getHeight(); ++row) {
                for (int col = 0; col < getWidth(); ++col) {
                    // A reachable cell with none of bits 2, 8 and 32 (mask 0x2a) is flagged when
                    // it has an unreachable or off-grid neighbour both vertically and
                    // horizontally. Example: a reachable cell at row 0, column 0 has top and left
                    // outside, so it is flagged unless its value has one of those bits.
                    if (distances[row][col] != -1 && (valueAt(col, row) & 0x2a) == 0) {
                        boolean topOutside = row == 0 || distances[row - 1][col] == -1;
                        boolean bottomOutside = row == getHeight() - 1 || distances[row + 1][col] == -1;
                        boolean leftOutside = col == 0 || distances[row][col - 1] == -1;
                        boolean rightOutside = col == getWidth() - 1 || distances[row][col + 1] == -1;
                        if ((topOutside || bottomOutside) && (leftOutside || rightOutside)) {
                            squares[row][col] = true;
                        }
                    }
                }
            }

            // horizontal strips
            for (int row = 0; row < getHeight(); ++row) {
                // A strip is a maximal run of reachable cells in this row; it is flagged whole
                // when none of its cells has a 0x2a bit and either no cell above the run or no
                // cell below it is reachable.
                boolean inStrip = false;
                boolean noSideBottom = true;
                boolean noSideTop = true;
                boolean containsEmpty = false;
                int stripStart = -1;
                for (int col = 0; col < getWidth(); ++col) {
                    if (distances[row][col] != -1) {
                        if (!inStrip) {
                            inStrip = true;
                            stripStart = col;
                            noSideBottom = true;
                            noSideTop = true;
                            containsEmpty = false;
                        }
                    }
                    if (distances[row][col] == -1) {
                        if (inStrip) {
                            inStrip = false;
                            // The run ended at an unreachable cell, so the test covers columns
                            // stripStart up to col - 1.
                            if ((noSideTop || noSideBottom) && !containsEmpty) {
                                for (int i = stripStart; i < col; ++i) {
                                    squares[row][i] = true;
                                }
                            }
                        }
                    }
                    // Run properties are updated after the end check, so the unreachable cell that
                    // closes a run never counts toward it.
                    if (inStrip) {
                        if ((valueAt(col, row) & 0x2a) != 0) {
                            containsEmpty = true;
                        }
                        if (row > 0 && distances[row - 1][col] != -1) {
                            noSideTop = false;
                        }
                        if (row < getHeight() - 1 && distances[row + 1][col] != -1) {
                            noSideBottom = false;
                        }
                    }
                }
                // A run reaching the right edge never meets an unreachable cell, so it is tested
                // here after the loop.
                if (inStrip) {
                    if ((noSideTop || noSideBottom) && !containsEmpty) {
                        for (int i = stripStart; i < getWidth(); ++i) {
                            squares[row][i] = true;
                        }
                    }
                }
            }

            // vertical strips
            for (int col = 0; col < getWidth(); ++col) {
                // Same run test as the horizontal pass, taken down each column with left and right
                // neighbours in place of above and below.
                boolean inStrip = false;
                boolean noSideLeft = true;
                boolean noSideRight = true;
                boolean containsEmpty = false;
                int stripStart = -1;
                for (int row = 0; row < getHeight(); ++row) {
                    if (distances[row][col] != -1) {
                        if (!inStrip) {
                            inStrip = true;
                            stripStart = row;
                            noSideLeft = true;
                            noSideRight = true;
                            containsEmpty = false;
                        }
                    }
                    if (distances[row][col] == -1) {
                        if (inStrip) {
                            inStrip = false;
                            if ((noSideLeft || noSideRight) && !containsEmpty) {
                                for (int i = stripStart; i < row; ++i) {
                                    squares[i][col] = true;
                                }
                            }
                        }
                    }
                    if (inStrip) {
                        if ((valueAt(col, row) & 0x2a) != 0) {
                            containsEmpty = true;
                        }
                        if (col > 0 && distances[row][col - 1] != -1) {
                            noSideLeft = false;
                        }
                        if (col < getWidth() - 1 && distances[row][col + 1] != -1) {
                            noSideRight = false;
                        }
                    }
                }
                if (inStrip) {
                    if ((noSideLeft || noSideRight) && !containsEmpty) {
                        for (int i = stripStart; i < getHeight(); ++i) {
                            squares[i][col] = true;
                        }
                    }
                }
            }
        }
        return squares;
    }

    /**
     * Sets to 0 each cell holding exactly 1 that the search from getCorner through non-64 cells
     * does not reach; other unreachable values stay, and with no getCorner cell nothing changes.
     */
    public void removeUnreachableFloor() {
        Position cornerPos = getCorner();
        if (cornerPos != null) {
            int[][] distances;
            distances = computeDistances(cornerPos, null, 64);
            for (int row = 0; row < getHeight(); ++row) {
                for (int col = 0; col < getWidth(); ++col) {
                    if (valueAt(col, row) == 1 && distances[row][col] == -1) {
                        setCell(col, row, 0);
                    }
                }
            }
        }
    }
}
