/*
 * Abstract base for stores that keep a list of named modulator configuration entries, load and
 * save them to a file and convert entries to and from ModulatorConfig by index. Subclasses fill
 * the shared entries list and use type, which is passed through to ModulatorConfig when rebuilding
 * a configuration.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ConfigStore
{
	protected ArrayList<ConfigEntry> entries = new ArrayList<ConfigEntry>();
	protected int type;

	public abstract ArrayList<ConfigEntry> load(Activity activity, String filename);
	public abstract boolean save(Activity activity, String filename);
	public abstract void addConfig(String name, String ref, String zone, String date, String description, ModulatorConfig config);
	public abstract void updateConfig(int index, String name, String ref, String zone, String date, String description, ModulatorConfig config);
	public abstract ModulatorConfig getConfig(int index);

	public ConfigStore(int _type)
	{
		type = _type;
	}

	/**
	 * Returns the file under the app's external files directory when external storage is mounted,
	 * otherwise under internal app storage, so the same filename can resolve to two different
	 * files.
	 */
	protected String getFilePath(Activity activity, String filename)
	{
		String dir;
		
		if (isStorageMounted())
			dir = activity.getExternalFilesDir(null).getPath();
		else
			dir = activity.getApplicationContext().getFilesDir().getPath();
		
		return dir + "/" + filename;
	}

	protected boolean isStorageMounted()
	{
		String state = android.os.Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
			return true;
		
		return false;
	}

	/**
	 * Sorts entries in place, ignoring case, which changes the row indexes that updateConfig and
	 * getConfig take.
	 */
	public void sortByName()
	{
		Collections.sort(entries, new Comparator<ConfigEntry>()
		{
			@Override
			public int compare(ConfigEntry lhs, ConfigEntry rhs)
			{
				return lhs.name.compareToIgnoreCase(rhs.name);
			}  
		}); 
	}
}
