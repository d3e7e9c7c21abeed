/*
 * Custom View that draws a small preview of a Sokoban Field as one solid rectangle per tile. Its
 * colours come from a Skin reset to its defaults in onFinishInflate. The field is supplied with
 * setField; in the layout editor the constructor installs a 1×1 placeholder instead. onDraw picks
 * one square cell size that fits the whole grid, centres the grid in the view, and fills each tile
 * whose code maps to a Paint.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galtelin.sokoban.engine.Field;

public class MiniatureFieldView extends View {
    private Field field;
    Paint wallPaint;
    Paint floorPaint;
    Paint goalPaint;
    Paint boxPaint;
    Paint playerPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        // The field is read here without a null check, so setField must have been called before
        // the view is first drawn outside edit mode.
        int wt = field.getWidth();
        int ht = field.getHeight();
        // The cell side is the smaller of the per-axis fits, so the grid keeps square cells; e.g.
        // a 200×120 view and a 10×4 field give min(20, 30) = 20.
        int sz = Math.min(getWidth() / wt, getHeight() / ht);
        // Clamped to 1 so a field larger than the view still draws, overflowing the bounds instead
        // of vanishing with zero-sized cells.
        if (sz < 1)
            sz = 1;
        // Leftover space is split evenly for centring; in the example above x0 = (200 − 200) / 2 =
        // 0 and y0 = (120 − 80) / 2 = 20.
        int x0 = (getWidth() - sz * wt) / 2;
        int y0 = (getHeight() - sz * ht) / 2;
        for (int y=0; y<ht; y++)
            for (int x=0; x<wt; x++) {
                // Stays null for any code outside the switch, and such tiles are skipped, leaving
                // the background visible.
                Paint p = null;
                // tile codes as stored in the field
                switch (field.valueAt(x, y)) {
                    case 1:
                        p = floorPaint;
                        break;
                    case 2:
                        p = goalPaint;
                        break;
                    // Two distinct codes share box paint, and two more below share player paint,
                    // so the preview does not tell those variants apart.
                    case 4:
                    case 8:
                        p = boxPaint;
                        break;
                    case 16:
                    case 32:
                        p = playerPaint;
                        break;
                    case 64:
                        p = wallPaint;
                        break;
                }
                int cx0 = x0 + sz * x;
                int cy0 = y0 + sz * y;
                int cx1 = x0 + sz * x + sz;
                int cy1 = y0 + sz * y + sz;
                if (p != null)
                    canvas.drawRect(cx0, cy0, cx1, cy1, p);
            }
    }

    @Override
    protected void onFinishInflate() {
        // The Skin is reset to its defaults, so the preview colours do not follow any other skin
        // state.
        Skin skin = new Skin(getContext());
        skin.resetToDefaultSkin();
        floorPaint = new Paint();
        goalPaint = new Paint();
        boxPaint = new Paint();
        playerPaint = new Paint();
        wallPaint = new Paint();
        floorPaint.setColor(skin.getGroundColor());
        goalPaint.setColor(skin.getStoreColor());
        boxPaint.setColor(skin.getObjectColor());
        playerPaint.setColor(skin.getMoverColor());
        wallPaint.setColor(skin.getWallColor());
    }

    public MiniatureFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the layout editor gets a placeholder field; at runtime the field stays null until
        // setField.
        if (isInEditMode())
            field = new Field(1, 1);
    }

    public void setField(Field field) {
        this.field = field;
    }
}
