/*
 * Intercepts each WebView resource request by downloading the URL into a file in the app's
 * external files directory. The file is parsed first as an XML level collection, then as plain
 * text in the encoding stored in preferences. If levels are found, the file path goes to
 * browser.pendingUrl and browser.updateRunnable is posted to the browser's handler. Other
 * downloaded content is served back to the WebView with the browser's mimeType and charset.
 */
package com.galtelin.sokoban;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.LoadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * shouldInterceptRequest with a String URL exists from API 11 (Honeycomb), the level this
 * annotation names.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class BrowserResourceInterceptor extends WebViewClient {
    final Browser browser;

    BrowserResourceInterceptor(Browser browser) {
        this.browser = browser;
    }

    // Synchronized: requests arrive on several threads, and each reads the browser's fileName,
    // mimeType and charset that its own download has just set.
    @Override
    public synchronized WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        File storageDir = StorageUtils.getExternalFilesDir(this.browser, null);
        if (storageDir == null) {
            return null;
        }
        // The name comes from url.hashCode(), so the same URL always reuses and overwrites one
        // file; a negative hash gives a name such as "url-42.dat".
        File file = new File(storageDir, "url" + url.hashCode() + ".dat");
        try {
            this.browser.downloadFile(url, file.getAbsolutePath());
            // Read before either parser can append a suffix, so at most one of ".slc" or ".xsb" is
            // added per request.
            boolean hasExtension = this.browser.fileName.indexOf('.') != -1;
            LevelCollection levelCollection = new LevelCollection();
            boolean found = false;
            try {
                // XML is tried first; an IOException or LoadException is swallowed so control
                // falls through to the plain-text parser.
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
            // Reached when XML parsing failed or yielded zero levels; ".xsb" is appended whenever
            // loadFile returns, even if it then finds no levels.
            if (!found) {
                try {
                    String encoding = PreferenceManager.getDefaultSharedPreferences(this.browser).getString("encoding", "UTF-8");
                    try {
                        levelCollection.loadFile(file.getAbsolutePath(), encoding);
                    } catch (UnsupportedEncodingException e3) {
                        // An encoding name from preferences that Java does not support falls back
                        // to UTF-8 instead of abandoning the file.
                        levelCollection.loadFile(file.getAbsolutePath(), "UTF-8");
                    }
                    if (!hasExtension) {
                        this.browser.fileName += ".xsb";
                    }
                    found = levelCollection.size() > 0;
                } catch (IOException e4) {
                }
            }
            if (found) {
                // Posting through the handler hands the level file to the browser without running
                // updateRunnable on this request thread.
                this.browser.pendingUrl = file.getAbsolutePath();
                this.browser.handler.post(this.browser.updateRunnable);
                // Returning null leaves the WebView to load the request itself.
                return null;
            }
            try {
                // Non-level content is answered from the copy already downloaded, so the URL is
                // not fetched a second time.
                return new WebResourceResponse(this.browser.mimeType, this.browser.charset, new FileInputStream(file));
            } catch (FileNotFoundException e5) {
                return null;
            }
        } catch (IOException e6) {
            // A failed download also returns null, so the WebView fetches the URL on its own.
            return null;
        }
    }
}
