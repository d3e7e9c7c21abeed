package com.galtelin.sokoban;

/**
 * Steps a zoom animation one part per frame until the final scale is reached.
 */
class ZoomRunnable implements Runnable {
    private final FieldView view;
    private final float parts;
    private final long startTime;
    private final float startScale;
    private final float scalePerPart;
    private final float centerX;
    private final float centerY;
    private int part = 0;

    ZoomRunnable(FieldView view, float parts, long startTime, float startScale, float scalePerPart,
            float centerX, float centerY) {
        this.view = view;
        this.parts = parts;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scalePerPart = scalePerPart;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        // One part per 5 ms since the start, but at least one more part per frame.
        part = (int) Math.min(parts, Math.max(part + 1, (System.currentTimeMillis() - startTime) / 5));
        view.zoomClamped(startScale + scalePerPart * part, centerX, centerY);
        if (part < parts) {
            view.handler.postDelayed(this, 10);
        }
    }
}
