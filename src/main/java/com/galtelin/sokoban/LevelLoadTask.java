package com.galtelin.sokoban;

import android.os.AsyncTask;

/**
 * Runs the data loader for a key in the background
 */
final class LevelLoadTask extends AsyncTask
{

	/**
	 * The loader whose loadData method is run
	 */
	private ApiClient dataLoader;

	/**
	 * Key passed to the loader
	 */
	private String key;

	/**
	 * Initializes load task with specified data loader and key
	 * 
	 * @param dataLoader
	 *            The loader whose loadData method is run
	 * @param key
	 *            Key passed to the loader
	 */
	LevelLoadTask(ApiClient dataLoader, String key)
	{
		this.dataLoader = dataLoader;
		this.key = key;
	}


	/**
	 * Runs loadData method of the loader
	 */
	protected final Void loadData()
	{
		dataLoader.loadData(key);

		return null;
	}

	
	@Override
	protected final Object doInBackground(Object[] params) {
		dataLoader.loadData(key);
		return null;
	}
}
