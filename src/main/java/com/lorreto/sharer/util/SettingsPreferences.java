/*
 * Saves the selected theme index to a private SharedPreferences file and reads it back. When
 * nothing has been stored yet, the read returns AppConstants.DEFAULT_COLOR, which is 0.
 */
package com.lorreto.sharer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {

	private static final String SHARER_PRF   = "sharer_pref";
	private static final String THEME_INDEX  = "theme_index";
	
	// store the selected theme index
	public static void setThemeIndex(Context context, int position) {
		SharedPreferences prfs = context.getSharedPreferences(SettingsPreferences.SHARER_PRF, Context.MODE_PRIVATE);
		SharedPreferences.Editor prEditor = prfs.edit();
		prEditor.putInt(SettingsPreferences.THEME_INDEX, position);
		// commit writes synchronously and returns a success flag, which is ignored here.
		prEditor.commit();
	}

	// retrieve the selected theme index
	public static int getThemeIndex(Context context) {
		SharedPreferences prfs = context.getSharedPreferences(SettingsPreferences.SHARER_PRF, Context.MODE_PRIVATE);
		return prfs.getInt(SettingsPreferences.THEME_INDEX, AppConstants.DEFAULT_COLOR);
	}
}
