/*
 * Each run pans the view by velocity times the elapsed time, scaled by the fraction of DURATION
 * still left, and reposts itself every 10 ms on the view's handler until that fraction reaches
 * zero.
 */
package com.galtelin.sokoban;

/**
 * Pans with a velocity that falls linearly to zero over DURATION milliseconds.
 */
class FlingRunnable implements Runnable {
    private static final float DURATION = 400f;
    private final FieldView view;
    private final float velocityScale;
    private final long startTime;
    private final float velocityX;
    private final float velocityY;
    private long lastTime;

    FlingRunnable(FieldView view, float velocityScale, long startTime, float velocityX, float velocityY) {
        this.view = view;
        this.velocityScale = velocityScale;
        this.startTime = startTime;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.lastTime = startTime;
    }

    @Override
    public void run() {
        // Forces at least 10 ms between steps, even if the clock has moved less.
        long now = Math.max(System.currentTimeMillis(), lastTime + 10);
        float remaining = 1f - (now - startTime) / DURATION;
        if (remaining > 0) {
            // Example: 200 ms after start, remaining is 0.5, so a 10 ms step pans velocity times
            // 0.005 times velocityScale.
            float seconds = (now - lastTime) / 1000f * remaining * velocityScale;
            view.panWithinBounds(velocityX * seconds, velocityY * seconds);
            lastTime = now;
            view.handler.postDelayed(this, 10);
        }
    }
}
