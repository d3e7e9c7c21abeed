/*
 * Tests the in-app browser that watches downloaded pages for level data, using a local loopback
 * server whose responses are fed straight to the WebView client's request hook. When a response
 * holds levels, the hook returns null and a dialog asks whether to keep them in the levels folder.
 * Other pages are handed back to the WebView with their type and encoding. The tests also cover
 * how the file name is chosen, text encodings, a name that escapes the folder, the open-URL
 * dialog, back navigation, and missing or read-only storage.
 */
package com.galtelin.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * One server per test instance, stopped after each test.
     */
    private final LoopbackServer server = new LoopbackServer();

    public BrowserTest() throws Exception {
    }

    @Before
    public void mountStorage() {
        // Every test starts with writable storage; the storage test overrides this before building
        // its activities.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the browser the way the launcher menu does, building the Browser from the intent the
     * launcher started.
     */
    static Browser openBrowser(ChooseLevelSet launcher) {
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.browser_button));
        return Robolectric.buildActivity(Browser.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * Calls the client's request hook directly with a server URL, then idles the main looper so
     * any dialog the hook posted is showing before the caller looks for it.
     */
    private WebResourceResponse intercept(Browser browser, String path) {
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        WebResourceResponse response = client.shouldInterceptRequest(browser.webView, server.url(path));
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    /**
     * Clicks a button on the newest dialog and idles the looper so the work triggered by the click
     * finishes.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File levelsDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "levels");
    }

    @Test
    public void aDownloadedLevelFileIsKeptAndOpensFromTheLauncher() throws Exception {
        server.serve("/get", TestLevels.TEXT_LEVEL, "Content-Disposition", "attachment; filename=\"pack\"");
        ActivityController<ChooseLevelSet> launcher = Robolectric.buildActivity(ChooseLevelSet.class).setup();
        Browser browser = openBrowser(launcher.get());
        assertEquals("http://www.levelsite.example/sokoban/levels", shadowOf(browser.webView).getLastLoadedUrl());

        // Level text gives a null response, and the name from the header gains a .xsb ending, so
        // pack becomes pack.xsb.
        assertNull(intercept(browser, "/get"));
        assertEquals("Levels found in pack.xsb. Keep them?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(levelsDir(), "pack.xsb").isFile());

        // Pausing and resuming the launcher makes it list the newly saved file after the built-in
        // row.
        launcher.pause().resume();
        ListView list = launcher.get().getListView();
        assertEquals("pack.xsb", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(launcher.get()).getNextStartedActivity();
        ChooseLevel chooser = Robolectric.buildActivity(ChooseLevel.class, open).setup().get();
        assertEquals("Levels of pack.xsb", chooser.getTitle());
        assertEquals(1, chooser.getListAdapter().getCount());
    }

    @Test
    public void theFileNameComesFromTheHeaderThenThePathThenADefault() throws Exception {
        Browser browser = openBrowser(Robolectric.buildActivity(ChooseLevelSet.class).setup().get());
        server.serve("/dir/my%20set", "<SokobanLevels><LevelCollection><Level><L>#####</L><L>#@$.#</L>"
                + "<L>#####</L></Level></LevelCollection></SokobanLevels>");
        intercept(browser, "/dir/my%20set");
        assertEquals("my set.slc", browser.fileName); // XML is tried first
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog is expected to remove the downloaded data, which is kept under a
        // name built from the URL's hashCode.
        assertFalse(new File(browser.getExternalFilesDir(null), "url" + server.url("/dir/my%20set").hashCode() + ".dat").exists());

        // Without a header, the name comes from the last path segment; /dir/ has none, so the
        // default Levels.xsb is used, while a.txt is kept unchanged.
        server.serve("/dir/", TestLevels.TEXT_LEVEL);
        intercept(browser, "/dir/");
        assertEquals("Levels.xsb", browser.fileName);
        server.serve("/a.txt", TestLevels.TEXT_LEVEL);
        intercept(browser, "/a.txt");
        assertEquals("a.txt", browser.fileName);
    }

    @Test
    public void aPageWithoutLevelsGoesBackToTheWebViewAndItsFileIsDeletedOnStop() throws Exception {
        ActivityController<Browser> controller = Robolectric.buildActivity(Browser.class).setup();
        server.serve("/page.html", "<html>no levels</html>", "Content-Type", "text/html; charset=ISO-8859-1");
        WebResourceResponse response = intercept(controller.get(), "/page.html");
        // A page without levels is returned with the type and charset split out of its
        // Content-Type header.
        assertEquals("text/html", response.getMimeType());
        assertEquals("ISO-8859-1", response.getEncoding());
        Reader page = new InputStreamReader(response.getData(), "ISO-8859-1");
        char[] text = new char[100];
        assertEquals("<html>no levels</html>", new String(text, 0, page.read(text)));
        page.close();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File dir = controller.get().getExternalFilesDir(null);
        // The download stays on disk while the activity runs and is expected to be gone once the
        // activity stops.
        assertEquals(1, dir.list((d, name) -> name.startsWith("url")).length);
        controller.pause().stop();
        assertEquals(0, dir.list((d, name) -> name.startsWith("url")).length);
    }

    @Test
    public void textIsReadInTheChosenEncodingOrUtf8AndAByteOrderMarkWins() throws Exception {
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        // An unknown charset name must not stop parsing; the level is still found and named
        // plain.xsb.
        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("encoding", "NO-SUCH-CHARSET").commit();
        server.serve("/plain", TestLevels.TEXT_LEVEL);
        intercept(browser, "/plain");
        assertEquals("plain.xsb", browser.fileName);

        PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("encoding", "UTF-16").commit();
        // This body opens with a byte order mark, and despite the UTF-16 setting the levels are
        // still found.
        server.serve("/bom", "\u00ef\u00bb\u00bf#####\n#@$.#\n#####\n\n");
        assertNull(intercept(browser, "/bom"));
        assertEquals("bom.xsb", browser.fileName);
    }

    @Test
    public void aNameLeavingTheLevelsFolderIsNotSaved() throws Exception {
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        // A header name that climbs out of the levels folder is refused with an error message, and
        // nothing is written to the folder's parent.
        server.serve("/x", TestLevels.TEXT_LEVEL, "Content-Disposition", "attachment; filename=\"../escape.xsb\"");
        intercept(browser, "/x");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The levels could not be saved.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(levelsDir().getParentFile(), "escape.xsb").exists());
    }

    @Test
    public void openUrlAddsTheSchemeAndBackGoesBackInThePageHistory() {
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.open_url_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(server.url("/start").substring("http://".length()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.url("/start"), shadowOf(browser.webView).getLastLoadedUrl());

        // With history available, the back key is consumed and calls goBack exactly once.
        shadowOf(browser.webView).setCanGoBack(true);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
    }

    @Test
    public void withoutWritableStorageTheBrowserSaysSoAndClosesOnOk() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        Browser readOnly = Robolectric.buildActivity(Browser.class).setup().get();
        assertEquals("External storage is read-only.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the read-only notice finishes the activity.
        assertTrue(readOnly.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Browser removed = Robolectric.buildActivity(Browser.class).setup().get();
        assertEquals("External storage is not available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // dismissed without OK
        // After the notice is dismissed without OK, the open-URL dialog and the back key have no
        // assertions: these calls only need to run without throwing.
        removed.onOptionsItemSelected(new RoboMenuItem(R.id.open_url_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        removed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
