package com.galtelin.sokoban;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtelin.sokoban.engine.LevelCollection;
import com.galtelin.sokoban.engine.LoadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Keeps one loaded level collection and remembers its source, so a repeated request for the same
 * file or resource reuses it instead of parsing again.
 */
public class SokoApplication extends Application {
	private LevelCollection levelSet;
	private String loadedFilename;
	private boolean loadedFromResource;
	private int loadedResourceId;

	private LevelCollection loadResourceLevelSet(int resId, String name) {
		// Parses again when the current set came from a file or from a different resource. Load
		// and read errors are rethrown as RuntimeException.
		if (!loadedFromResource || loadedResourceId != resId) {
			levelSet = new LevelCollection();
			loadedFromResource = false;
			loadedFilename = null;
			try (InputStream is = getResources().openRawResource(resId)) {
				levelSet.parseXml(is);
				levelSet.setTitle(name);
				// The source markers are cleared before the parse and set only after it succeeds.
				loadedFromResource = true;
				loadedResourceId = resId;
			} catch (LoadException le) {
				throw new RuntimeException(le);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return levelSet;
	}

	private LevelCollection loadFileLevelSet(String filename) {
		// Parses again when the current set came from a resource or from a different file name.
		if (loadedFromResource || !filename.equals(loadedFilename)) {
			levelSet = new LevelCollection();
			loadedFromResource = false;
			loadedFilename = null;

			boolean isXml;
			try {
				File levelFile = new File(filename);
				// XML is tried first. A LoadException means the file is read as plain text
				// instead, using the "encoding" preference, which defaults to UTF-8.
				try {
					levelSet.loadXmlFile(filename);
					levelSet.setTitle(levelFile.getName());
					isXml = true;
				} catch (LoadException le) {
					isXml = false;
				}

				if (!isXml) {
					SharedPreferences appPreferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					String encoding = appPreferences.getString("encoding",
							"UTF-8");
					try {
						levelSet.loadFile(filename, encoding);
					} catch (UnsupportedEncodingException e) {
						// An encoding name the platform does not support falls back to UTF-8.
						levelSet.loadFile(filename, encoding = "UTF-8");
					}
					levelSet.setTitle(levelFile.getName());
				}
				loadedFromResource = false;
				loadedFilename = filename;
			} catch (IOException e){
				throw new RuntimeException(e);
			}
		}
		return levelSet;
	}

	public static void copyLevelSetExtras(Intent sourceIntent,
			Intent destIntent) {
		// A file name takes precedence. The resource id and name are copied only as a pair, and
		// only when the id is non-zero and the name is present. The source intent must carry
		// extras.
		String levelSetFilename = sourceIntent.getExtras().getString(
				"levelset_filename");
		if (levelSetFilename != null)
			destIntent.putExtra("levelset_filename", levelSetFilename);
		else {
			int resourceId = sourceIntent.getExtras().getInt(
					"levelset_resourceid", 0);
			String originalName = sourceIntent.getExtras().getString(
					"levelset_name");
			if (resourceId != 0 && originalName != null) {
				destIntent.putExtra("levelset_resourceid", resourceId);
				destIntent.putExtra("levelset_name", originalName);
			}
		}
	}

	/**
	 * Returns null when the intent names neither a file nor a full resource id and name pair.
	 */
	public LevelCollection getLevelSet(Intent loadMessage) {
		String fileName = loadMessage.getExtras().getString(
				"levelset_filename");
		LevelCollection result;
		if (fileName != null)
			result = loadFileLevelSet(fileName);
		else {
			int resId = loadMessage.getExtras().getInt("levelset_resourceid",
					0);
			String nameHint = loadMessage.getExtras().getString("levelset_name");
			if (resId != 0 && nameHint != null)
				result = loadResourceLevelSet(resId, nameHint);
			else
				result = null;
		}
		return result;
	}

	@Override
	public void onCreate() {
        // ActivityInitializer receives the application before super.onCreate runs.
        ActivityInitializer.refreshContext(this);
        super.onCreate();
	}

}
