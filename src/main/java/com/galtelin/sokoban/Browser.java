/*
 * An activity that shows a level download site in a WebView when external storage is mounted
 * writable and the app files directory exists; otherwise it shows a message dialog instead.
 * downloadFile reads a whole URL into memory, sets the shared fileName, mimeType and charset
 * fields from response headers or the URL path, then writes the bytes to the given path. The
 * WebView client differs by platform version, Back steps through page history, and onStop deletes
 * files in the files directory whose names start with "url".
 */
package com.galtelin.sokoban;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import org.apache.http.util.ByteArrayBuffer;

public class Browser extends Activity {
	/**
	 * Stays null when storage is unavailable, which onKeyDown checks before using it.
	 */
	WebView webView;
	/**
	 * Overwritten by each downloadFile call, so it describes only the latest download.
	 */
	String fileName;
	String mimeType;
	String charset;
	DialogInterface.OnClickListener okClickListener = new BrowserExitListener(this);
	String pendingUrl;
	DialogInterface.OnClickListener dismissListener = new LevelSaveDialogListener(this);
	
	final void downloadFile(String urlPath, String savePath) throws IOException {
        try {
            URL url = new URL(urlPath);
            File file = new File(savePath);
            
            // The same connection supplies both the body and the headers read after it.
            URLConnection ucon = url.openConnection();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // Grows as bytes arrive; the whole body is held in memory before the file is opened,
            // so a failed download leaves the target file untouched.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }
            
            // Reset first so values from an earlier download do not remain when headers fail to
            // parse.
            fileName = null;
            ContentDisposition disposition = null;
            String contentDisposition = ucon.getHeaderField("Content-Disposition");
            try {
            	// A parse failure leaves fileName null, so the name is then taken from the URL
            	// path.
            	disposition = new ContentDisposition(contentDisposition);
            	fileName = disposition.getParameter("filename");
            } catch (ParseException e) {
            	// Could not parse content disposition.
            }
            mimeType = null;
            charset = null;
            try {
                // Example: "text/plain; charset=UTF-8" gives mimeType text/plain and charset
                // UTF-8; a parse failure leaves both null.
                ContentType type = new ContentType(ucon.getContentType());
                mimeType = type.getBaseType();
                charset = type.getParameter("charset");
            } catch (ParseException e) {
                // Could not parse content type
            }
            // Try to deduce name from URL.
            if (fileName == null) {
            	// Example: path /sokoban/pack%20one.txt gives "pack one.txt"; a path ending in a
            	// slash gives no name, because slashPos + 1 equals the length. Only %20 is
            	// decoded.
            	String path = url.getPath();
            	int slashPos = path.lastIndexOf('/');
            	if (slashPos != -1 && slashPos+1 < path.length()) {
            		fileName = path.substring(slashPos+1).replace("%20", " ");
            	}
            }
            // If we did not get the file name, just make one up.
            if (fileName == null) {
            	fileName = "Levels";
            }
            
            // Creates or truncates the file only after the full body has been read.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
        } catch (Throwable e) {
            // Any failure is rethrown as it is; callers catch the declared IOException.
            throw sneakyThrow(e);
        }
    }
	
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
        	setTheme(android.R.style.Theme_Light);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);

        String externalState = StorageUtils.getExternalStorageState();
        File saveDir = StorageUtils.getExternalFilesDir(this, null);
        // Only a writable mount with a files directory gets a WebView; read-only and every other
        // storage state each show their own dialog.
        if (Environment.MEDIA_MOUNTED.equals(externalState) && 
        		 saveDir != null) {
        	// For modifying the WebView
        	webView = (WebView) findViewById(R.id.webview);
        	
        	// Enable JavaScript and changing the zoom of the WebView
        	webView.getSettings().setJavaScriptEnabled(true);
        	webView.getSettings().setBuiltInZoomControls(true);
        	
        	// Older platforms and newer ones use different WebViewClient classes to handle page
        	// loads.
        	if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
        		webView.setWebViewClient(new BrowserUrlHandler(this));
        	} else {
        		webView.setWebViewClient(new BrowserResourceInterceptor(this));
        	}
        	int versionCode;
        	try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// Looking up the app's own package should not fail, so a failure is turned into an
				// unchecked exception.
				throw new RuntimeException(e);
			}
        	String uri = "http://www.levelsite.example/sokoban/levels";
        	webView.loadUrl(uri);
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalState)){

        	new AlertDialog.Builder(this)
        			.setMessage(getString(R.string.browser_sdcard_readonly_text))
        			.setPositiveButton(getString(R.string.ok_text), okClickListener)
        			.show();
        } else {
        	new AlertDialog.Builder(this)
        			.setMessage(getString(R.string.browser_sdcard_noaccess_text))
        			.setPositiveButton(getString(R.string.ok_text), okClickListener)
        			.show();
        }
    }
    Runnable updateRunnable = new LevelsFoundRunnable(this);
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.browser_menu, menu);
		return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back steps through the page history before leaving the activity. Without writable
    	// storage there is no WebView.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
    		webView.goBack();
    		// Returning true consumes the key, so the activity stays open.
    		return true;
    	}
    	// If it wasn't the Back key or there's no web page history, bubble up to the default
    	// system behavior (probably exit the activity)
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.open_url_button:
			// The field is typed for URIs and handed to UrlLoadListener, which reads it when OK is
			// pressed.
			EditText locationInput = new EditText(this);
			locationInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			new AlertDialog.Builder(this)
					.setTitle(R.string.browser_open_url_dialog_title_text)
					.setView(locationInput)
					.setPositiveButton(R.string.ok_text, new UrlLoadListener(this, locationInput))
					.setNegativeButton(R.string.cancel_text, new BrowserDialogListener(this))
					.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	// Runs before super.onPostCreate.
    	ActivityInitializer.refreshContext(this);
    	super.onPostCreate(savedInstanceState);
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		// Cleanup downloaded files
		File saveDir = StorageUtils.getExternalFilesDir(this, null);
		if (saveDir != null) {
			File[] files = saveDir.listFiles();
			if (files != null) {
				for (File f: files) {
					// Only names starting with "url" are removed, other files in the directory are
					// kept, and the delete result is not checked.
					if (f.getName().startsWith("url")) {
						f.delete();
					}
				}
			}
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged
		// and unwrapped; the RuntimeException return type lets callers write throw sneakyThrow(e)
		// to end the method.
		throw (T) thrown;
	}
}
