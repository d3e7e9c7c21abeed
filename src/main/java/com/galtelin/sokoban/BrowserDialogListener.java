/*
 * Dialog click listener that keeps the Browser it was built with; its onClick ignores the button
 * pressed and does nothing.
 */
package com.galtelin.sokoban;

import android.content.DialogInterface;

class BrowserDialogListener implements DialogInterface.OnClickListener {
    final Browser browser;

    BrowserDialogListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
