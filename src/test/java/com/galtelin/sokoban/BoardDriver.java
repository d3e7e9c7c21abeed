package com.galtelin.sokoban;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galtelin.sokoban.engine.TileCodec;


/**
 * Drives a FieldView as a user would: taps on cells, and draws frames until its animations end.
 */
final class BoardDriver {
    private final FieldView view;
    private final Canvas canvas;

    BoardDriver(FieldView view) {
        this.view = view;
        canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** A tap (down and up) on the middle of a cell of the shown grid. */
    void tap(int col, int row) {
        float[] p = {col * 50 + 25, row * 50 + 25};
        view.getImageViewMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        settle();
    }

    /** Draws frames until no animation runs; each ended animation runs its end action. */
    void settle() {
        try {
            java.lang.reflect.Field animating = FieldView.class.getDeclaredField("animating");
            animating.setAccessible(true);
            for (int i = 0; i < 500; i++) {
                view.draw(canvas);
                if (!animating.getBoolean(view)) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("animation did not end");
    }

    /** The board as text rows, in TileCodec symbols (floor is a space). */
    static String text(com.galtelin.sokoban.engine.Field field) {
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < field.getHeight(); y++) {
            for (int x = 0; x < field.getWidth(); x++) s.append(TileCodec.encodeTile(field.valueAt(x, y)));
            s.append('\n');
        }
        return s.toString();
    }
}
