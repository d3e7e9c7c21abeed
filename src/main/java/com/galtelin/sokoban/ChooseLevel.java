/*
 * Lists the levels of one level set, resolved from the launching intent, and finishes at once when
 * none can be resolved. Each resume resets the levels and starts a SolvedChecker on a new thread,
 * beginning at the first visible row and reporting through SolvedHandler. Pause cancels the
 * running checker, and the menu can open an info screen for the same set.
 */
package com.galtelin.sokoban;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.galtelin.sokoban.engine.LevelCollection;

public class ChooseLevel extends ListActivity {
	private LevelCollection levelSet;
	private SolvedHandler solvedHandler = new SolvedHandler(this);
	private SolvedChecker solvedChecker = null;
	
	private void reloadLevels() {
		// Cancels the previous checker before a new one starts, so two do not report into the same
		// handler.
		if (solvedChecker != null) {
			solvedChecker.cancel();
		}
		levelSet.resetLevels();
		ListView listView = getListView();
		// Starting at the first visible row lets the rows on screen be checked first.
		int firstVisible = listView.getFirstVisiblePosition();
		solvedChecker = new SolvedChecker(getApplicationContext(), levelSet, firstVisible, solvedHandler);
		new Thread(solvedChecker).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
        	setTheme(android.R.style.Theme_Light);
        }
        super.onCreate(savedInstanceState);
        SokoApplication app = (SokoApplication)getApplication();
        levelSet = app.getLevelSet(getIntent());
        if (levelSet == null) {
        	finish();
        } else {
        	setTitle(String.format(getString(R.string.chooselevel_title_text), levelSet.getTitle()));
            
            LevelListAdapter adapter = new LevelListAdapter(
            		this, this, R.layout.chooselevel_item, levelSet);
    		setListAdapter(adapter);
    		
    		ListView lv = getListView();
    		lv.setTextFilterEnabled(true);
    		lv.setOnItemClickListener(new LevelItemClickListener(this));
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.levelset_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.levelset_info_button:
			Intent intent = new Intent(this, AboutLevelSet.class);
			// Forwards the level set extras so the info screen opens the same set.
			SokoApplication.copyLevelSetExtras(getIntent(), intent);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops background checking while the screen is not in front; onResume starts a fresh one.
		if (solvedChecker != null) {
			solvedChecker.cancel();
		}
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		ActivityInitializer.refreshContext(this);
    	super.onPostCreate(savedInstanceState);
    }

	@Override
	protected void onResume() {
		super.onResume();
		reloadLevels();
	}
}
