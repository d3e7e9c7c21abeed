/*
 * Wires a scale detector and a gesture detector to one FieldView; attach must run before any other
 * method, which all use the detectors it creates. The view feeds touch events into both detectors
 * separately. It can ask isScaleInProgress to decide how to treat them.
 */
package com.galtelin.sokoban;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns pinches into FieldView zooms, and drags and flings into pans.
 */
class TouchController {
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    void attach(Context context, final FieldView view) {
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The current scale is multiplied by the per-event factor, so steps
                        // compound: scale 2 with factor 1.1 requests 2.2, clamped by the view,
                        // about the pinch focus.
                        view.zoomClamped(view.getScale() * detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports the previous minus the current position, so a finger moving
                // right by 10 gives distanceX -10 and pans by +10.
                view.pan(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                view.fling(velocityX, velocityY, 1f);
                return true;
            }
        });
    }

    boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    void onScaleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
    }

    /**
     * True only for a scroll or fling; a plain tap gives false so FieldView treats it as a tap.
     */
    boolean onGestureTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
