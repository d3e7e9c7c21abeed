package com.galtelin.sokoban;

import android.app.AlertDialog;

/**
 * Class that handles dialog boxes associated with the levels-found event
 */
class LevelsFoundRunnable implements Runnable {
    /**
     * Browser instance owning the event
     */
    final Browser browser;

    /**
     * Initializes the runnable to handle levels-found event for the specified browser instance
     * 
     * @param browserInstance
     *            Browser instance to use
     */
    LevelsFoundRunnable(Browser browserInstance) {
        browser = browserInstance;
    }

    /**
     * Displays the levels-found dialog box with options to save the levels
     */
    public void run() {
        browser.webView.stopLoading();
        // The resource must take fileName as its only format argument. Both buttons share
        // dismissListener, which has to tell them apart by the button argument.
        new AlertDialog.Builder(browser)
                .setMessage(
                        String.format(browser.getString(R.string.browser_found_levels_text),
                                browser.fileName))
                .setPositiveButton(browser.getString(R.string.yes_text), browser.dismissListener)
                .setNegativeButton(browser.getString(R.string.no_text), browser.dismissListener)
                .show();
    }
}
