package com.galtelin.sokoban;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Loads the URL entered in a dialog into the browser
 */
class UrlLoadListener implements DialogInterface.OnClickListener {
    /**
     * The Browser instance that owns this listener
     */
    final Browser browser;

    /**
     * The EditText object whose text is used in the OnClick method
     */
    private final EditText urlField;

    /**
     * Initializes the listener with the specified Browser instance and EditText object
     * 
     * @param browserInstance
     *            The Browser instance that owns the listener
     * @param field
     *            The EditText object whose text is used in the OnClick method
     */
    UrlLoadListener(Browser browserInstance, EditText field) {
        browser = browserInstance;
        urlField = field;
    }

    /**
     * Method that is called when the dialog button is clicked
     */
    public void onClick(DialogInterface dialog, int button) {
        // The text is used whichever button was pressed, and it is not trimmed.
        String url = urlField.getText().toString();

        if (url.startsWith("http://") == false && url.startsWith("https://") == false)
            url = "http://" + url;

        // Without writable storage the browser has no WebView.
        if (browser.webView != null)
            browser.webView.loadUrl(url);
    }
}
