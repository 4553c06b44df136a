/*
 * Holds the app's shared constants: theme colour indices, splash timing, page count, contact and
 * store strings, ad unit ids and switches, storage paths, a low-storage threshold and broadcast
 * action names. Most are compile-time values. SDCARD_ROOT, and FILE_ROOT built from it, are read
 * from the external storage directory once, when the class first loads.
 */
package com.lorreto.sharer.util;

import android.os.Environment;

public class AppConstants {

	/**
	 * Fallback value that SettingsPreferences.getThemeIndex returns when no theme index has been
	 * saved.
	 */
	public static final int DEFAULT_COLOR       = 0;

	public static final int    RED              = 1;
	public static final int    BLUE             = 2;
	public static final int    GREY             = 3;

	public static final int    SPLASH_DURATION  = 2000;      // In milisec
	public static final int    PAGE_COUNT       = 2;

	public static final String ARG_POSITION     = "position";
	public static final String EMAIL            = "developer@mail.example";
	public static final String PLAYSTORE_ID     = "Sample Developer";
	public static final String PLAYSTORE_URL    = "http://play.google.com/store/apps/details?id=";
	public static final String PP_URL           = "http://privacy.example/Legal/PrivacyPolicy.htm";

	public static final String BANNER_ID   = "YOUR_BANNER_AD_UNIT_ID";
	public static final String INTERSTITIAL_ADS_ID  = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Evaluated once at class initialization, so a later change of the storage directory is not
	 * reflected here.
	 */
	public static final String SDCARD_ROOT      = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String FOLDER_NAME      = "ShareMyApp";
	public static final String FILE_ROOT        = SDCARD_ROOT + FOLDER_NAME + "/";
    /**
     * Relative path with slashes on both sides; exportAPK resolves it against the external storage
     * directory.
     */
    public static final String EXPORT_FOLDER_NAME = "/" + FOLDER_NAME + "/";

	/**
	 * Not final, so the array reference itself can be reassigned.
	 */
	public static String[] TITLE = new String[] { "System App", "Other App" };

	/**
	 * 1024 * 1024 * 10 = 10485760 bytes; checkAvailableStorage reports false below this.
	 */
	public static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 10; // In bytes
	public static final long SEARCH_LIST_DURATION = 2000; // In ms

	public static final String UPDATE_LIST 		     = "action.intent.UPDATE_LIST";
	public static final String UPDATE_BACKGROUND_THEME 	 = "action.intent.UPDATE_BACKGROUND_THEME";

	public static final boolean ADMOB_ENABLED     = true;
	public static final boolean INTERSTITIAL_ADS_ENABLED = true;
}
