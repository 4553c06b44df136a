/*
 * Static helpers over Android services: a connectivity check that decides whether a banner ad is
 * shown, a scan of installed applications into App records sorted by label, external storage space
 * and mount checks, creation of the export folder, copying an app's APK into it, and opening a
 * URL. getAppInfo refills the static appList on every call, then copies it, optionally without
 * system apps, into a new sorted list. exportAPK writes into the folder that mkdir creates; if
 * that folder is absent, opening the output stream fails and the export returns false.
 */
package com.lorreto.sharer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorreto.sharer.model.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppUtils {

	private AppUtils() {

	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo yields null when no network is active, so both null and any state
		// other than CONNECTED give false.
		return activeNetworkInfo != null
				&& activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public static void setAdsView(Context context, RelativeLayout adContainer) {
		if (AppUtils.isInternetConnected(context)) {
			if(AppConstants.ADMOB_ENABLED) {
				AdRequest adRequest = new AdRequest.Builder().build();
				// The cast requires the passed context to be an Activity, otherwise it throws
				// ClassCastException.
				AdView adView = new AdView((Activity) context);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(AppConstants.BANNER_ID);
				adView.loadAd(adRequest);
				// Clearing first means repeated calls leave exactly one AdView in the container.
				adContainer.removeAllViews();
				adContainer.addView(adView);
				adContainer.setVisibility(View.VISIBLE);
			}
		}else {
			// Offline hides the container; when online but ADMOB_ENABLED is false, visibility is
			// left unchanged.
			adContainer.setVisibility(View.GONE);
		}
	}

	public static boolean isSystemApp(ApplicationInfo appInfo) {
		// Bit test: any flags value with the FLAG_SYSTEM bit set gives a nonzero AND and so true.
		return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static String getFileSize(Context context, String sourceDir) {
		File file = new File(sourceDir);
		// File.length returns 0 for a missing or unreadable path, which is then formatted as a
		// zero size.
		return Formatter.formatFileSize(context, file.length());
	}

	/**
	 * Reassigned on each getAppInfo call and holds the unfiltered scan.
	 */
	private static ArrayList<App>   appList;

	private static Comparator<App>  comparator = new Comparator<App>() {
		@Override
		public int compare(App o1, App o2) {
			String str1 = o1.getName();
			String str2 = o2.getName();
			// Case-insensitive, so "apple" sorts before "Banana".
			return str1.compareToIgnoreCase(str2);
		}
	};

	public static Comparator<App> getAppInfoComparator() {
		return comparator; 
	}

	public static ArrayList<App> getAppInfo(Context context, boolean hideSys) {
		final PackageManager pm = context.getPackageManager();
		final List<ApplicationInfo> packageInfoList = pm.getInstalledApplications(0);

		// Presized to the package count, since every package is added.
		appList = new ArrayList<App>(packageInfoList.size());

		for (ApplicationInfo packageInfo : packageInfoList) {
			App appInfo = new App();
			appInfo.setName(packageInfo.loadLabel(pm).toString());
			appInfo.setIcon(packageInfo.loadIcon(pm));
			appInfo.setSource(packageInfo.sourceDir);
			appInfo.setPackageName(packageInfo.packageName);
			appInfo.setSize(getFileSize(context, packageInfo.sourceDir));
			appInfo.setSystem(isSystemApp(packageInfo));
			appInfo.setClassName(packageInfo.className);
			appInfo.setPermission(packageInfo.permission);
			appList.add(appInfo);
		}

		ArrayList<App> tempList = new ArrayList<App>();

		for (App appInfo : appList) {
			// With hideSys true only non-system apps are kept; otherwise every entry is copied.
			if(hideSys) {
				if(!appInfo.isSystem()) {
					tempList.add(appInfo);
				}
			} else {
				tempList.add(appInfo);
			}
		}

		Collections.sort(tempList, getAppInfoComparator());
		return tempList;
	}

	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		long size = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			// The first factor is widened to long, and with it the product, so large cards do not
			// overflow int, e.g. 3000000 blocks * 4096 bytes = 12288000000.
			size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (RuntimeException ex) {
			
		}
		// Stays 0 when StatFs throws, which makes checkAvailableStorage report low storage.
		return size;
	}

	public static boolean checkAvailableStorage() {
		// For example, 5242880 available bytes is below 10485760, so false.
		if (getAvailableStorage() < AppConstants.LOW_STORAGE_THRESHOLD) {
			return false;
		}
		return true;
	}

	public static boolean isSDCardPresent() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}

	// create folder
	public static void mkdir() throws IOException{

		File file = new File(AppConstants.FILE_ROOT);

		// An existing directory is accepted as is.
		if (file.exists() && file.isDirectory()){

		} else {
			// File.mkdir creates only the last path segment, and it fails when a plain file
			// already occupies the path; either failure becomes an IOException.
			if (!file.mkdir()) {
				throw new IOException("Cannot create " + file);
			}
		}
	}

	public static boolean isSdCardWritable() {
		// Same MEDIA_MOUNTED test as isSDCardPresent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}

	public static boolean exportAPK(App obj) {
		boolean success = false;
		try {
			File sd = Environment.getExternalStorageDirectory();

			// When the storage root is not writable nothing is copied and false is returned.
			if (sd.canWrite()) {
				String currentAPKPath = obj.getSource();
				// Named after the app label, e.g. "Maps" becomes "/ShareMyApp/Maps.apk" under the
				// storage root.
				String exportAPKPath = AppConstants.EXPORT_FOLDER_NAME + obj.getName() + ".apk";
				File currentAPKFile = new File(currentAPKPath);
				File exportAPKFile = new File(sd, exportAPKPath);
				// Both channels are closed however the copy ends.
				try (FileChannel src = new FileInputStream(currentAPKFile).getChannel();
						FileChannel dst = new FileOutputStream(exportAPKFile).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
				// Reached only after both channels close without an exception.
				success = true;
			}
		} catch (Exception e) {
			success = false;
			// Any failure, such as a missing folder, is logged under the tag "TEST" and reported
			// as false.
			Log.d("TEST", "exportAPK error:" + e.getMessage());
		}
		return success;
	}

	public static void launchUrl(Context context, String url) {
		try {
			// Any exception here, for example when no activity handles the URL, is swallowed, so
			// the call does nothing visible.
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}
}
