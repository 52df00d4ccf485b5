/*
 * Wraps one private SharedPreferences file holding string, int and boolean values. Every setter
 * writes with commit, which waits until the file is written, so calling setters on the main thread
 * costs disk time.
 */
package com.telnovik.teacher.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferencesHelper {

	private static final String PREFS_NAME = "telnovik_teacher";

	private SharedPreferences prefs;

	public PreferencesHelper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
