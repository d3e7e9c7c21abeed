package com.galtelin.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galtelin.sokoban.engine.Field;

/**
 * Draws a level field with the tiles of a skin.
 */
public class SimpleFieldView extends View {

    private Drawable backgroundDrawable;
    private Drawable floorDrawable;
    private Drawable goalDrawable;
    private Drawable boxDrawable;
    private Drawable wallDrawables[];
    private Drawable playerDrawable;
    private String skinId;
    private Field field;

    /**
     * In edit mode a 1×1 field is created so onDraw has sizes to work with; otherwise setField
     * must be called before the first draw.
     */
    public SimpleFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            field = new Field(1, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A background set on the view itself wins over the skin's background colour.
        if (getBackground() != null) {
            getBackground().draw(canvas);
        } else {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }

        int fieldWidth = field.getWidth(), fieldHeight = field.getHeight();
        int realScreenWidth = getWidth();
        // Tiles stay square: the size is the smaller of the per-column and per-row fits, rounded
        // down by integer division. E.g. a 480×800 view and a 10×8 field give min(48, 100) = 48.
        int scaledTileSize = Math.min(realScreenWidth / fieldWidth, getHeight()
                / fieldHeight);
        // Leftover space is split evenly so the board is centred; with the numbers above X starts
        // at 0 and Y at (800 − 8·48) / 2 = 208.
        int startingPaintX = (getWidth() - scaledTileSize * fieldWidth) / 2;
        int startingPaintY = (getHeight() - scaledTileSize * fieldHeight) / 2;
        for (int y = 0; y < fieldHeight; y++) {
            for (int x = 0; x < fieldWidth; x++) {
                int v = field.valueAt(x, y);
                // Values outside the listed cases leave both drawables null, so the cell shows
                // only the background.
                Drawable groundDrawable = null, objectDrawable = null;
                // 1 floor, 2 goal, 4/8 box on floor/goal, 16/32 player on floor/goal, 64 wall
                switch (v) {
                    case 1:

                        groundDrawable = floorDrawable;
                        break;
                    case 2:
                        groundDrawable = goalDrawable;
                        break;
                    case 4:
                        groundDrawable = floorDrawable;

                        objectDrawable = boxDrawable;
                        break;
                    case 8:

                        groundDrawable = goalDrawable;
                        objectDrawable = boxDrawable;
                        break;
                    case 16:
                        groundDrawable = floorDrawable;
                        objectDrawable = playerDrawable;
                        break;
                    case 32:

                        groundDrawable = goalDrawable;
                        objectDrawable = playerDrawable;
                        break;
                    case 64:

                        // Pick the wall tile from the walls above, below, left and right
                        int wallType = 0;

                        // The wall index is a 4-bit mask: 1 above, 2 below, 4 left, 8 right. Walls
                        // above and to the right give 9. The bounds checks keep edge cells from
                        // reading outside the field, and the result is always 0 to 15, one per
                        // wall drawable.
                        if (y > 0)
                            if (field.valueAt(x, y - 1) == 64)
                                wallType++;

                        if (y < fieldHeight - 1)
                            if (field.valueAt(x, y + 1) == 64)
                                wallType += 2;

                        if (x > 0)
                            if (field.valueAt(x - 1, y) == 64)
                                wallType += 4;

                        if (x < fieldWidth - 1)
                            if (field.valueAt(x + 1, y) == 64)
                                wallType += 8;

                        groundDrawable = wallDrawables[wallType];
                        break;
                }

                int rightBound = (x) * scaledTileSize + startingPaintX
                        + scaledTileSize;
                int bottomBound = (y) * scaledTileSize + startingPaintY
                        + scaledTileSize;
                if (groundDrawable != null) {
                    groundDrawable.setBounds(x * scaledTileSize
                            + startingPaintX, y * scaledTileSize
                            + startingPaintY, rightBound, bottomBound);
                    groundDrawable.draw(canvas);
                }
                // The object is drawn after the ground so a box or player sits on top of the floor
                // or goal tile.
                if (objectDrawable != null) {

                    objectDrawable.setBounds(x * scaledTileSize
                            + startingPaintX, y * scaledTileSize
                            + startingPaintY, rightBound, bottomBound);
                    objectDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every drawable is rebuilt from the skin each time this runs, including when setSkinId
        // calls it.
        Skin skin = new Skin(skinId, getContext());
        skin.resetToDefaultSkin();

        floorDrawable = new BitmapDrawable(skin.getGroundBitmap());
        goalDrawable = new BitmapDrawable(skin.getStoreBitmap());
        boxDrawable = new BitmapDrawable(skin.getObjectBitmap());
        playerDrawable = new BitmapDrawable(skin.getMoverBitmap());
        Bitmap[] wallBitmaps = skin.getWallBitmaps();
        wallDrawables = new Drawable[16];
        // The skin must supply at least 16 wall bitmaps, one for each neighbour mask.
        for (int i = 0; i < wallDrawables.length; i++)
            wallDrawables[i] = new BitmapDrawable(wallBitmaps[i]);
        backgroundDrawable = new ColorDrawable(skin.getBackgroundColor());
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
        // Reuses onFinishInflate to reload the drawables; no redraw is requested here.
        onFinishInflate();
    }
}
