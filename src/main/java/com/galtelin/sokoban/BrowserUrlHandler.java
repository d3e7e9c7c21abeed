/*
 * Decides what happens when the WebView follows a link. The target is downloaded into a file named
 * after the URL's hash code, then read as an XML level collection and, failing that, as plain text
 * in the preferred encoding. When levels are found, the file path goes to browser.pendingUrl and a
 * yes/no dialog shows the browser's fileName. Both of its buttons use browser.dismissListener.
 * Otherwise the file is deleted and the URL is loaded in the WebView.
 */
package com.galtelin.sokoban;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.LoadException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class BrowserUrlHandler extends WebViewClient {
    final Browser browser;

    BrowserUrlHandler(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        File storageDir = StorageUtils.getExternalFilesDir(this.browser, null);
        // Without an external files directory it returns false, so the WebView follows the link by
        // its normal path.
        if (storageDir == null) {
            return false;
        }
        File file = new File(storageDir, "url" + url.hashCode() + ".dat");
        boolean found = false;
        try {
            this.browser.downloadFile(url, file.getAbsolutePath());
            // A name without a dot gets ".slc" or ".xsb" added, depending
            // on which parser read the file.
            boolean hasExtension = this.browser.fileName.indexOf('.') != -1;
            LevelCollection levelCollection = new LevelCollection();
            try {
                // If the XML parse yields levels, found stays true and the plain-text attempt
                // below is skipped.
                levelCollection.loadXmlFile(file.getAbsolutePath());
                if (!hasExtension && levelCollection.size() > 0) {
                    this.browser.fileName += ".slc";
                }
                if (levelCollection.size() > 0) {
                    found = true;
                }
            } catch (IOException e) {
            } catch (LoadException e2) {
            }
            if (!found) {
                try {
                    String encoding = PreferenceManager.getDefaultSharedPreferences(this.browser).getString("encoding", "UTF-8");
                    try {
                        // If the preferred encoding is unsupported, the file is read again as
                        // UTF-8.
                        levelCollection.loadFile(file.getAbsolutePath(), encoding);
                    } catch (UnsupportedEncodingException e3) {
                        levelCollection.loadFile(file.getAbsolutePath(), "UTF-8");
                    }
                    if (!hasExtension) {
                        this.browser.fileName += ".xsb";
                    }
                    // found depends only on the level count, although ".xsb" was already appended
                    // above.
                    found = levelCollection.size() > 0;
                } catch (IOException e4) {
                }
            }
        } catch (IOException e5) {
            // download failed: let the WebView load the page itself
        }
        // On success the downloaded file is kept, because pendingUrl points at it for whatever the
        // dialog's listener does next.
        if (found) {
            this.browser.pendingUrl = file.getAbsolutePath();
            new AlertDialog.Builder(this.browser).setMessage(String.format(this.browser.getString(R.string.browser_found_levels_text), this.browser.fileName)).setPositiveButton(this.browser.getString(R.string.yes_text), this.browser.dismissListener).setNegativeButton(this.browser.getString(R.string.no_text), this.browser.dismissListener).show();
        } else {
            // Files without levels are deleted here, unlike in the resource interceptor, and the
            // page is loaded explicitly instead.
            file.delete();
            webView.loadUrl(url);
        }
        // Returning true tells the WebView this method has dealt with the URL, whether through the
        // dialog or the explicit loadUrl.
        return true;
    }
}
