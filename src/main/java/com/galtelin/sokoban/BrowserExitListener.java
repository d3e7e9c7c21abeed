package com.galtelin.sokoban;

import android.content.DialogInterface;

/**
 * Closes the browser when a dialog button is clicked.
 */
class BrowserExitListener implements DialogInterface.OnClickListener {

    /**
     * Browser instance to close
     */
    final Browser browser;

    /**
     * Initializes the listener with the specified browser
     * 
     * @param browserInstance
     *            Browser instance whose finish() is called once a dialog button is clicked
     */
    BrowserExitListener(Browser browserInstance) {
        browser = browserInstance;
    }

    /**
     * Invoked when a dialog button is clicked
     */
    public void onClick(DialogInterface dialog, int button) {
        // Any button closes the browser activity, because the button argument is never checked.
        browser.finish();
    }

}
