package com.galtelin.sokoban;

/**
 * Repeats a fit-to-view reset once the view has been laid out.
 */
class DeferredBitmapReset implements Runnable {
    private final FieldView view;
    private final boolean reset;

    DeferredBitmapReset(FieldView view, boolean reset) {
        this.view = view;
        this.reset = reset;
    }

    @Override
    public void run() {
        view.setImageRotateBitmapReset(reset);
    }
}
