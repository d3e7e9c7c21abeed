/*
 * Draws a Sokoban board as a zoomable, pannable Android view and turns taps and D-pad keys into
 * player actions. Drawing uses the base fit matrix followed by the user's zoom and pan matrix.
 * onDraw and onTouchEvent both take the cell size and grid origin from that combined matrix, so a
 * tapped point maps to the cell drawn under it. Moves go through moveController, which is either
 * the player or a rotated wrapper chosen by configureField. Selection state and one slide
 * animation at a time are kept in fields that onDraw reads.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galtelin.sokoban.engine.Directions;
import com.galtelin.sokoban.engine.Field;
import com.galtelin.sokoban.engine.Grid;
import com.galtelin.sokoban.engine.Move;
import com.galtelin.sokoban.engine.MoveMetric;
import com.galtelin.sokoban.engine.Player;
import com.galtelin.sokoban.engine.PlayerView;
import com.galtelin.sokoban.engine.Position;
import com.galtelin.sokoban.engine.Rotation;
import com.galtelin.sokoban.engine.RotatedField;
import com.galtelin.sokoban.engine.RotatedPlayer;

public class FieldView extends View {

    /**
     * Read from preferences once, in the constructor; when true, cells in the reachable map are
     * shaded while a crate is selected.
     */
    private boolean showPossibleMoves;

    /**
     * When true, configureField turns a board whose shape does not match the view's orientation.
     */
    private boolean autoRotate;

    private Drawable floorDrawable;

    private Drawable goalFloorDrawable;

    private Drawable playerDrawable;

    private Drawable playerOnGoalDrawable;

    private Drawable crateDrawable;

    private Drawable crateOnGoalDrawable;

    /**
     * Sixteen wall images indexed by a neighbour mask: 1 for a wall above, 2 below, 4 left, 8
     * right.
     */
    private Drawable[] wallDrawables;

    private Drawable backgroundDrawable;

    private Drawable selectionDrawable;

    private int skinBackgroundColor;

    private TouchController gestureHandler = new TouchController();

    /**
     * Set once a pinch or a consumed gesture starts, so the same touch sequence is not also read
     * as a tap; cleared on ACTION_UP.
     */
    private boolean zooming = false;

    /**
     * The board as drawn: either the player's board or a rotated view of it.
     */
    private Grid field;

    private boolean hasSelection = false;

    /**
     * Set by the ACTION_UP that ends the tap which made the selection, so that only a later
     * ACTION_UP acts on the selection.
     */
    private boolean selectionPending = false;

    private Position selectedPosition = null;

    /**
     * Indexed [row][col]; filled by moveController for the selected crate and read by onDraw only
     * while hasSelection is true.
     */
    private boolean[][] reachable = null;

    private boolean animating;

    /**
     * Cell where the sliding player sprite is drawn, offset back toward where it came from.
     */
    private Position animFrom;

    /**
     * Cell of the pushed crate during a push animation, one step from animFrom; null when no crate
     * moves.
     */
    private Position animTo;

    private int animDirection;

    private long animStartTime;

    private boolean animMovesBox;

    /**
     * Run once, from onDraw, on the frame where the slide finishes.
     */
    private Runnable animEndAction;

    /**
     * Either player itself or a RotatedPlayer wrapping it, matching how field is oriented.
     */
    private PlayerView moveController;

    private Player player;

    // fits the field into the view
    protected Matrix baseMatrix = new Matrix();

    // to manage interaction effects
    protected Matrix supplementMatrix = new Matrix();

    protected Handler handler = new Handler();

    /**
     * Holds a reset asked for before the view had a width; onLayout runs it once and clears it.
     */
    protected Runnable pendingLayoutAction = null;

    /**
     * Shared scratch matrix that getImageViewMatrix returns; each call overwrites it, so callers
     * must not keep it.
     */
    protected final Matrix tempMatrix = new Matrix();

    protected final float[] matrixValues = new float[9];

    /**
     * Stays -1 until the first onLayout records the view size.
     */
    protected int viewWidth = -1;

    protected int viewHeight = -1;

    /**
     * Caps the fit scale so that a small board is shown at most at twice its 50-pixel cell size.
     */
    protected final float maxFitScale = 2.0f;

    protected float maxZoom;

    protected float zoom;

    protected float zoomStep;

    /**
     * Loads the two display preferences, falling back to defaults when no preferences are
     * available, and gives the layout preview a 1x1 board so onDraw has a field to draw.
     */
    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (prefs != null) {
            showPossibleMoves = prefs.getBoolean("show_possible_moves", true);
            autoRotate = prefs.getBoolean("auto_rotate_level", false);
        } else {
            showPossibleMoves = true;
            autoRotate = false;
        }

        if (isInEditMode()) {
            field = new Field(1, 1);
        }

        gestureHandler.attach(getContext(), this);
    }

    /**
     * Handles a tap on cell p. A tap on a wall with exactly one crate beside it is treated as a
     * tap on that crate; with two or more crates it stays on the wall. With a selection, the tap
     * either calls the Play context's redo or does nothing, and the selection is cleared in both
     * cases. Without one, a tap on a crate selects it and computes its reachable map.
     */
    private void handleCellMove(Position p) {
        if (field.containsPosition(p)) {
            // A tap on a wall next to exactly one crate selects that crate
            if (field.valueAtPosition(p) == 64) {
                Position newP = null;
                int m = 0;
                if (field.containsPosition(p.moveUp(1))
                        && (field.valueAtPosition(p.moveUp(1)) & 0xc) != 0) {
                    newP = p.moveUp(1);
                    m++;
                }
                if (field.containsPosition(p.moveDown(1))
                        && (field.valueAtPosition(p.moveDown(1)) & 0xc) != 0) {
                    m++;
                    newP = p.moveDown(1);
                }
                if (field.containsPosition(p.moveLeft(1))
                        && (field.valueAtPosition(p.moveLeft(1)) & 0xc) != 0) {
                    m++;
                    newP = p.moveLeft(1);
                }
                if (field.containsPosition(p.moveRight(1))
                        && (field.valueAtPosition(p.moveRight(1)) & 0xc) != 0) {
                    m++;
                    newP = p.moveRight(1);
                }
                if (m == 1) {
                    p = newP;
                }
            }
            // Check for selection
            if (hasSelection) {
                // The selected cell must still hold a crate (value 4 or 8), and the target must be
                // floor, goal or a player cell (1, 2, 16 or 32) within the move limit.
                if ((field.valueAtPosition(selectedPosition) & 0xc) != 0) {
                    try {
                        if ((field.valueAtPosition(p) & 0x33) != 0
                                && moveController.withinLimit(selectedPosition, p, getOptimize())
                                && !animating) {
                            ((Play) getContext()).redo();
                        }
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
                clearSelection();
                invalidate();
            } else {
                // Unselected
                if ((field.valueAtPosition(p) & 3) != 0
                        && moveController.hasBoxAt(p) && !animating) {
                    ((Play) getContext()).redo();
                }
                if ((field.valueAtPosition(p) & 0xc) != 0) {
                    hasSelection = true;
                    selectedPosition = p;
                    try {
                        reachable = moveController.getReachableMap(p);

                        invalidate();

                        ((Play) getContext()).updateTitle();
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Sets up a slide starting at field.getCorner(). When that returns null nothing is animated
     * and endAction is not stored, so it does not run for this move. A push puts the crate one
     * step from animFrom, along index, or against it when hasRotated is true.
     */
    private void startAnimation(int index, boolean movesBox,
            boolean hasRotated, Runnable endAction) {
        animFrom = field.getCorner();
        if (animFrom == null) {
            return;
        }
        animating = true;
        if (movesBox) {
            if (hasRotated) {
                animTo = animFrom.step(Directions.opposite(index), 1);
            } else {
                animTo = animFrom.step(index, 1);
            }
        } else {
            animTo = null;
        }
        animDirection = index;
        animStartTime = System.currentTimeMillis();
        animMovesBox = movesBox;
        invalidate();
        animEndAction = endAction;
    }

    /**
     * Reads the preference on every call; only the exact value "moves" selects MOVES, and any
     * other value, the default included, gives PUSHES.
     */
    private MoveMetric getOptimize() {
        // Extract the optimisation method
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        String optMethod = prefs.getString("optimize_method", "pushes");
        MoveMetric o;
        if (optMethod.equals("moves")) {
            o = MoveMetric.MOVES;
        } else {
            o = MoveMetric.PUSHES;
        }
        return o;
    }

    /**
     * Switching boards drops any selection, because a selected position and its reachable map
     * belong to the old board, and resets the zoom.
     */
    private void setField(Grid field) {
        this.field = field;
        hasSelection = false;
        selectionPending = false;
        selectedPosition = null;
        reachable = null;

        setImageBitmapReset(true);
    }

    protected float getMatrixValue(Matrix matrix, int valIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valIndex];
    }

    public void clearSelection() {
        this.hasSelection = false;
        this.selectionPending = false;
        this.selectedPosition = null;
        this.reachable = null;
    }

    /**
     * A zoom value coming from an animation is ignored while a pinch is running, so the pinch's
     * own scale is kept.
     */
    protected void setZoom(float s) {
        if (!gestureHandler.isScaleInProgress()) {
            this.zoom = s;
        }
    }

    protected void scrollBy(float distanceX, float distanceY) {
        supplementMatrix.postTranslate(distanceX, distanceY);
        invalidate();
    }

    protected void zoomAt(float scale, float centerX, float centerY) {
        supplementMatrix.postScale(scale, scale, centerX, centerY);
        invalidate();
    }

    /**
     * Passes ZoomRunnable a per-step increment: from scale 0.8 to 1.0 with fDeltaScale 50 that is
     * (1.0 - 0.8) / 50 = 0.004.
     */
    protected void animateZoom(float finalScale, float centerX, float centerY,
            float fDeltaScale) {
        long startTime = System.currentTimeMillis();
        float fScale = (finalScale - getScale()) / fDeltaScale;
        float startScale = getScale();
        handler.post(new ZoomRunnable(this, fDeltaScale, startTime, startScale,
                fScale, centerX, centerY));
    }

    /**
     * Called with the new size from onSizeChanged and with the current size from setPlayer. A
     * square board never rotates, and with autoRotate off the board is always used as it is.
     */
    protected void configureField(int width, int height) {
        // The layout preview never sets a player.
        if (player == null)
            return;
        boolean rotate = false;
        Field board = player.getBoard();
        // Rotate the board when its orientation differs from the view's
        if (autoRotate) {
            if (width > height
                    && board.getWidth() < board.getHeight()) {
                rotate = true;
            }
            if (width < height
                    && board.getWidth() > board.getHeight()) {
                rotate = true;
            }
        }
        if (rotate) {
            RotatedPlayer rotatedPlayer = new RotatedPlayer(player);
            RotatedField rotatedField = new RotatedField(board);
            moveController = rotatedPlayer;
            setField(rotatedField);
        } else {
            moveController = player;
            setField(board);
        }
    }

    /**
     * A rotated board shows directions turned by 90 degrees, so the engine's direction is
     * converted before the slide is drawn.
     */
    public void animateMove(int index, boolean movesBox,
            boolean hasRotated, Runnable endAction) {
        if (moveController instanceof RotatedPlayer) {
            index = Directions.transformDirection(index, Rotation.ROTATE90);
        }
        startAnimation(index, movesBox, hasRotated, endAction);
    }

    /**
     * Scales the board (50 pixels per cell) by the smallest of the width ratio, the height ratio
     * and maxFitScale, then centres it. For example, a 10x8 board (500x400) in a 480x800 view gets
     * scale min(0.96, 2.0, 2.0) = 0.96 and offsets (0, 208).
     */
    protected void fitToView(Matrix outputMatrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float cellWidth = field.getWidth() * 50;
        float cellHeight = field.getHeight() * 50;
        outputMatrix.reset();

        float widthScale = viewWidth / cellWidth;
        float heightScale = viewHeight / cellHeight;
        float scaleFactor = Math.min(widthScale, maxFitScale);
        float heightScaleFactor = Math.min(heightScale, maxFitScale);
        scaleFactor = Math.min(scaleFactor, heightScaleFactor);

        outputMatrix.postScale(scaleFactor, scaleFactor);
        // Center image in view
        outputMatrix.postTranslate((viewWidth - (cellWidth * scaleFactor)) / 2,
                (viewHeight - (cellHeight * scaleFactor)) / 2);
    }
    
    /**
     * Adjusts a pan delta so the board's bounds stay pinned to the view edges. An axis that
     * already fits gets no movement. The horizontal clamps apply whatever the board's width, and
     * the right-edge clamp comes second, so it wins when both match. The int casts truncate the
     * corrected delta.
     */
    protected void clampTranslation(RectF bounds, RectF delta) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bounds.top >= -0 && bounds.bottom <= viewHeight) {
            delta.top = 0;
        }
        if (bounds.left >= -0 && bounds.right <= viewWidth) {
            delta.left = 0;
        }

        if (bounds.top + delta.top >= -0 && bounds.bottom > viewHeight) {
            delta.top = (int) (-0 - bounds.top);
        }
        if (bounds.bottom + delta.top <= viewHeight - 0 && bounds.top < -0) {
            delta.top = (int) (viewHeight - 0 - bounds.bottom);
        }
        if (bounds.left + delta.left >= -0) {
            delta.left = (int) (-0 - bounds.left);
        }
        if (bounds.right + delta.left <= viewWidth - 0) {
            delta.left = (int) (viewWidth - 0 - bounds.right);
        }
    }

    protected void alignImage(boolean alignX, boolean alignY) {
        if (field == null)
            return;
        RectF correction = getAlignmentOffset(alignX, alignY);
        if (correction.left != 0 || correction.top != 0) {
            scrollBy(correction.left, correction.top);
        }
    }

    /**
     * Allows four times the larger ratio of board size to view size. For example, a 500x400 board
     * in a 480x800 view gives max(1.04, 0.5) * 4 = 4.17.
     */
    protected float computeMaxZoom() {
        if (field == null)
            return 1.0F;
        float fw = (float) (field.getWidth() * 50) / (float) viewWidth;
        float fh = (float) (field.getHeight() * 50) / (float) viewHeight;
        return Math.max(fw, fh) * 4.0F;
    }

    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }
    
    /**
     * Returns the shift, in left and top, that centres each requested axis when the board is
     * smaller than the view. When the board is larger, it closes any gap at the top or left edge
     * first, then at the bottom or right edge.
     */
    protected RectF getAlignmentOffset(boolean alignX, boolean alignY) {
        if (field == null) {
            return new RectF(0, 0, 0, 0);
        }
        float deltaX = 0;
        float deltaY = 0;

        RectF rect = getBitmapRect();
        float height = rect.height();
        float width = rect.width();

        if (alignY) {
            int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (alignX) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        return new RectF(deltaX, deltaY, 0, 0);
    }

    public void zoomToCenter(float finalScale, float fDeltaScale) {
        animateZoom(finalScale, getWidth() / 2f, getHeight() / 2f, fDeltaScale);
    }

    /**
     * zoomAt multiplies the current scale, so the ratio target / current is passed. For example,
     * going from 2 to 3 posts a scale of 1.5.
     */
    protected void zoomClamped(float scale, float centerX, float centerY) {
        // Never zoom beyond the maximum zoom level
        float target = scale > maxZoom ? maxZoom : scale;
        zoomAt(target / getScale(), centerX, centerY);
        setZoom(getScale());

        alignImage(true, true);
    }

    public void stopAnimating() {
        animating = false;
    }

    public void pan (float panX, float panY) {
        panWithinBounds(panX, panY);
    }
    
    protected void fling(float velocityX, float velocityY, float velocityScale) {
        long startTime = System.currentTimeMillis();
        handler.post(new FlingRunnable(this, velocityScale, startTime,
                velocityX, velocityY));
    }

    /**
     * Clamps the requested pan so the board does not leave its pinned edges, then re-aligns both
     * axes, which also re-centres an axis narrower than the view.
     */
    protected void panWithinBounds(float distanceX, float distanceY) {
        RectF bitmapRect = getBitmapRect();

        RectF rectDelta = new RectF(distanceX, distanceY, 0, 0);

        clampTranslation(bitmapRect, rectDelta);
        scrollBy(rectDelta.left, rectDelta.top);
        alignImage(true, true);
    }

    /**
     * Returns null when there is no field; callers such as alignImage check field first.
     */
    protected RectF getBitmapRect() {
        if (field == null)
            return null;

        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, field.getWidth() * 50, field.getHeight() * 50);
        m.mapRect(rect);
        return rect;
    }

    protected Matrix getImageViewMatrix() {
        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(supplementMatrix);
        return tempMatrix;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Only the user's zoom on top of the fit, read from supplementMatrix; 1.0 means the board is
     * shown at its fitted size.
     */
    public float getScale() {
        return getMatrixScale(supplementMatrix);
    }

    public int getSkinBackgroundColor() {
        return skinBackgroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix m = getImageViewMatrix();

        // The skin colour is used only when no view background is set, and it is sized to the
        // whole view on every draw.
        Drawable bg = getBackground();
        if (bg != null) {
            bg.draw(canvas);
        } else {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }

        final int cols = field.getWidth();
        final int rows = field.getHeight();

        // Maps the middle cell through the matrix to get the on-screen cell size and grid origin.
        // For example, a board 7 wide at scale 2 and offset 10 maps 150 to 310 and 200 to 410,
        // giving squareSize 100 and hMargin 310 - 3*100 = 10.
        float[] f = { field.getWidth() / 2 * 50, field.getHeight()
                / 2 * 50, field.getWidth() / 2 * 50 + 50,
                field.getHeight() / 2 * 50 + 50 };
        m.mapPoints(f);

        int squareSize = (int) (f[2] - f[0]);
        // A cell size of 0 is raised to 1 so the grid still advances and the touch code never
        // divides by zero.
        if (squareSize == 0)
            squareSize = 1;
        int hMargin = (int) f[0] - field.getWidth() / 2 * squareSize;
        int vMargin = (int) f[1] - field.getHeight() / 2 * squareSize;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Drawable sprite = null;
                Drawable floor = null;
                switch (field.valueAt(col, row)) {
                case 1: // floor
                    floor = floorDrawable;
                    break;
                case 2: // goal
                    floor = goalFloorDrawable;
                    break;
                case 4: // crate
                    floor = floorDrawable;
                    sprite = crateDrawable;
                    break;
                case 8: // crate on goal
                    floor = goalFloorDrawable;
                    sprite = crateOnGoalDrawable != null? crateOnGoalDrawable : crateDrawable;
                    break;
                case 16: // player
                    floor = floorDrawable;
                    sprite = playerDrawable;
                    break;
                case 32: // player on goal
                    floor = goalFloorDrawable;
                    sprite = playerOnGoalDrawable != null? playerOnGoalDrawable : playerDrawable;
                    break;
                case 64: { // wall, picked by its wall neighbours
                    // Builds the neighbour mask that selects the wall image. For example, walls
                    // above and to the right give 1 + 8 = 9.
                    int index = 0;
                    if (row > 0 && field.valueAt(col, row - 1) == 64)
                        index++;
                    if (row < rows - 1
                            && field.valueAt(col, row + 1) == 64)
                        index += 2;
                    if (col > 0 && field.valueAt(col - 1, row) == 64)
                        index += 4;
                    if (col < cols - 1
                            && field.valueAt(col + 1, row) == 64)
                        index += 8;
                    floor = wallDrawables[index];
                }
                    break;
                }
                // Get grid domain
                int l = hMargin + col * squareSize;
                int t = vMargin + row * squareSize;
                int r = hMargin + col * squareSize + squareSize;
                int b = vMargin + row * squareSize + squareSize;

                if (floor != null) {
                    floor.setBounds(l, t, r, b);
                    floor.draw(canvas);
                }
                if (sprite != null) {
                    // Sprites that are being animated are drawn separately below
                    if (!animating
                            || (animFrom == null || (animFrom.column != col || animFrom.row != row))
                            && (animTo == null || (animTo.column != col || animTo.row != row))) {
                        sprite.setBounds(l, t, r, b);
                        sprite.draw(canvas);
                    }
                }
                if (hasSelection && showPossibleMoves && reachable[row][col]
                        && (field.valueAt(col, row) & 0xc) == 0) {
                    // Draw reachable cells using the crate sprite
                    crateDrawable.setBounds(l, t, r, b);
                    // The crate drawable is shared with normal crate drawing, so its alpha is put
                    // back to 255 after the half-transparent shading.
                    crateDrawable.setAlpha(128);
                    crateDrawable.draw(canvas);
                    crateDrawable.setAlpha(255);
                }
                if (hasSelection && selectedPosition.column == col
                        && selectedPosition.row == row) {
                    selectionDrawable.setBounds(l, t, r, b);
                    selectionDrawable.draw(canvas);
                }
            }
        }
        if (animating) {
            // The slide lasts 50 ms: step is the offset still remaining. For example, at
            // squareSize 40, 25 ms in gives 40 - 0.5*40 = 20. Past 50 ms it goes negative, is
            // clamped to 0, and ends the animation on this frame.
            int step = (int) (squareSize
                    - (System.currentTimeMillis() - animStartTime) / 50f * squareSize);
            if (step < 0) {
                step = 0;
                animating = false;
            }
            int l = hMargin + animFrom.column * squareSize;
            int t = vMargin + animFrom.row * squareSize;
            int r = hMargin + animFrom.column * squareSize + squareSize;
            int b = vMargin + animFrom.row * squareSize + squareSize;

            Drawable sprite = playerDrawable;
            // The goal version of the sprite is used only on the final frame, when the cell's
            // value has a goal bit (2, 8 or 32).
            if (!animating && playerOnGoalDrawable != null && (field.valueAtPosition(animFrom) & 0x2a) != 0) {
                sprite = playerOnGoalDrawable;
            }

            // Slide the sprite from its previous cell into the new one
            if (animDirection == Directions.UP) {
                sprite.setBounds(l, t + step, r, b + step);
            } else if (animDirection == Directions.DOWN) {
                sprite.setBounds(l, t - step, r, b - step);
            } else if (animDirection == Directions.LEFT) {
                sprite.setBounds(l + step, t, r + step, b);
            } else if (animDirection == Directions.RIGHT) {
                sprite.setBounds(l - step, t, r - step, b);
            }
            sprite.draw(canvas);

            if (animMovesBox) {
                l = hMargin + animTo.column * squareSize;
                t = vMargin + animTo.row * squareSize;
                r = hMargin + animTo.column * squareSize + squareSize;
                b = vMargin + animTo.row * squareSize + squareSize;

                sprite = crateDrawable;
                if (!animating && crateOnGoalDrawable != null && (field.valueAtPosition(animTo) & 0x2a) != 0) {
                    sprite = crateOnGoalDrawable;
                }
                if (animDirection == Directions.UP) {
                    sprite.setBounds(l, t + step, r, b + step);
                } else if (animDirection == Directions.DOWN) {
                    sprite.setBounds(l, t - step, r, b - step);
                } else if (animDirection == Directions.LEFT) {
                    sprite.setBounds(l + step, t, r + step, b);
                } else if (animDirection == Directions.RIGHT) {
                    sprite.setBounds(l - step, t, r - step, b);
                }
                sprite.draw(canvas);
            }
            // The end action runs after the final frame is drawn; frames are only requested again
            // while the slide continues.
            if (!animating) {
                if (animEndAction != null) {
                    animEndAction.run();
                }
            }
            if (animating) {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Loads the default skin on every inflate. The on-goal crate and player images may be
        // missing, in which case they stay null and onDraw falls back to the plain sprites.
        super.onFinishInflate();

        Resources resources = getResources();
        Skin skin = new Skin(getContext());
        skin.resetToDefaultSkin();

        floorDrawable = new BitmapDrawable(skin.getGroundBitmap());
        goalFloorDrawable = new BitmapDrawable(skin.getStoreBitmap());
        crateDrawable = new BitmapDrawable(skin.getObjectBitmap());
        playerDrawable = new BitmapDrawable(skin.getMoverBitmap());
        Bitmap bm;
        bm = skin.getObjectStoreBitmap();
        crateOnGoalDrawable = bm != null ? new BitmapDrawable(bm) : null;
        bm = skin.getMoverStoreBitmap();
        playerOnGoalDrawable = bm != null ? new BitmapDrawable(bm) : null;
        Bitmap[] wallBitmaps = skin.getWallBitmaps();
        wallDrawables = new Drawable[16];
        for (int i = 0; i < 16; i++) {
            wallDrawables[i] = new BitmapDrawable(wallBitmaps[i]);
        }
        skinBackgroundColor = skin.getBackgroundColor();
        backgroundDrawable = new ColorDrawable(skinBackgroundColor);
        selectionDrawable = new BitmapDrawable(BitmapFactory.decodeResource(
                resources, R.drawable.selection, null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Each D-pad key asks moveController for a move and slides only when the player actually
        // moved, with the Play context's updateTask as the end action. The view is redrawn and the
        // title updated in every case, and other keys go to the superclass.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Move move = moveController.moveAt(Directions.UP);
            // Only moves whose isPlayerMoved is true get a slide. Other moves just redraw.
            if (move.isPlayerMoved()) {
                startAnimation(move.index, move.boxPushed, false, ((Play) getContext()).updateTask);
            }
            invalidate();
            ((Play) getContext()).updateTitle();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Move move = moveController.moveAt(Directions.DOWN);
            if (move.isPlayerMoved()) {
                startAnimation(move.index, move.boxPushed, false, ((Play) getContext()).updateTask);
            }
            invalidate();
            ((Play) getContext()).updateTitle();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Move move = moveController.moveAt(Directions.LEFT);
            if (move.isPlayerMoved()) {
                startAnimation(move.index, move.boxPushed, false, ((Play) getContext()).updateTask);
            }
            invalidate();
            ((Play) getContext()).updateTitle();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Move move = moveController.moveAt(Directions.RIGHT);
            if (move.isPlayerMoved()) {
                startAnimation(move.index, move.boxPushed, false, ((Play) getContext()).updateTask);
            }
            invalidate();
            ((Play) getContext()).updateTitle();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, msg);
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Records the size, then runs any deferred reset before refitting the base matrix, so the
        // reset sees the real size. The pending action is cleared before it runs, so a new one set
        // while it runs is kept.
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // Run a reset that was deferred until the view had a size
        Runnable r = pendingLayoutAction;
        if (r != null) {
            pendingLayoutAction = null;
            r.run();
        }
        if (field != null) {
            fitToView(baseMatrix);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        configureField(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, while the gesture detector sees events only when no
        // pinch is running.
        gestureHandler.onScaleTouch(event);

        boolean handled = false;
        if (!gestureHandler.isScaleInProgress()) {
            handled = gestureHandler.onGestureTouch(event);        
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_UP: {
            // Releasing a touch with the board zoomed out below its fitted size animates back to
            // 1.0 around the view centre.
            if (getScale() < 1.0F) {
                zoomToCenter(1.0F, 50);
            }
            break;
        }
        }

        if (gestureHandler.isScaleInProgress()) {
            zooming = true;
        } else {
            if (handled) {
                zooming = true;
            }
            // Without a selection a tap acts on ACTION_DOWN; with one it acts on ACTION_UP. The
            // first ACTION_UP after a selection is made only sets selectionPending, so the release
            // of the selecting tap does not also act on the selection.
            if (!zooming
                    && (!hasSelection && action == MotionEvent.ACTION_DOWN || hasSelection
                            && action == MotionEvent.ACTION_UP)) {
                if (hasSelection && !selectionPending) {
                    selectionPending = true;
                } else {
                    Matrix m = getImageViewMatrix();
                    float[] f = { field.getWidth() / 2 * 50,
                            field.getHeight() / 2 * 50,
                            field.getWidth() / 2 * 50 + 50,
                            field.getHeight() / 2 * 50 + 50 };
                    m.mapPoints(f);

                    int squareSize = (int) (f[2] - f[0]);
                    if (squareSize == 0)
                        squareSize = 1;
                    int hMargin = (int) f[0] - field.getWidth() / 2
                            * squareSize;
                    int vMargin = (int) f[1] - field.getHeight() / 2
                            * squareSize;

                    // The cell is found from the same cell size and origin that onDraw uses.
                    // Rounded down, so a tap just left of or above the grid gives -1, not 0.
                    int col = (int) Math.floor((event.getX() - hMargin)
                            / squareSize);
                    int row = (int) Math.floor((event.getY() - vMargin)
                            / squareSize);
                    handleCellMove(new Position(col, row));
                }
            }

            if (action == MotionEvent.ACTION_UP) {
                zooming = false;
            }
        }
        // Always claims the event, so the view keeps receiving the rest of the touch sequence.
        return true;
    }

    public void setImageBitmapReset(final boolean reset) {
        setImageRotateBitmapReset(reset);
    }

    /**
     * Before the view has a width the reset cannot be computed, so it is stored for onLayout and
     * this call returns. Otherwise the board is refitted, the user zoom is dropped when reset is
     * true, and the zoom limit is recomputed, with zoomStep as a third of it.
     */
    public void setImageRotateBitmapReset(final boolean reset) {
        if (getWidth() <= 0) {
            pendingLayoutAction = new DeferredBitmapReset(this, reset);
            return;
        }

        if (field != null) {
            fitToView(baseMatrix);
        } else {
            baseMatrix.reset();
        }
        if (reset) {
            supplementMatrix.reset();
        }

        maxZoom = computeMaxZoom();
        zoomStep = getMaxZoom() / 3f;
    }

    /**
     * The player can arrive before or after layout; configureField returns early without a player,
     * and onSizeChanged calls it again later with the new size.
     */
    public void setPlayer(Player player) {
        this.player = player;
        configureField(getWidth(), getHeight());
    }

}
