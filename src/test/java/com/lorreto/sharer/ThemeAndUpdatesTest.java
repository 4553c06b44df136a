/*
 * Checks that a theme choice reaches every themed view, that package changes reload both pages,
 * and how ads behave online and offline. Helpers read private fields by reflection, read a view's
 * plain colour background, and find each page's fragment by the tag FragmentPagerAdapter gives it
 * from the pager id and position. Package broadcasts are handed directly to the one manifest
 * receiver that matches them.
 */
package com.lorreto.sharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.lorreto.sharer.Device.Page;
import com.lorreto.sharer.activity.fragment.HomeActivity;
import com.lorreto.sharer.activity.fragment.SplashActivity;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.SettingsPreferences;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndUpdatesTest {

	private static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the object's own class are found; an absent name throws
		// NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static int color(View view) {
		// Throws ClassCastException when the background is not a plain colour drawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static Object fragment(HomeActivity home, int position) {
		// Position 0 gives the System page's fragment and 1 the Other page's.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	@Test
	public void themeMenuRecoloursBothPagesTheDetailDialogAndTheNextSplash() throws Exception {
		HomeActivity home = Device.startHome();
		Menu menu = new RoboMenu(home);
		// RoboMenu lets the real menu resource be inflated and its four titles checked in order.
		home.onCreateOptionsMenu(menu);
		assertEquals("Default Red Blue Grey", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
				+ menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());

		home.onOptionsItemSelected(menu.findItem(R.id.theme_red));
		shadowOf(Looper.getMainLooper()).idle();

		int red = home.getResources().getColor(R.color.red);
		assertEquals(AppConstants.RED, SettingsPreferences.getThemeIndex(home));
		for (Page page : Page.values()) {
			assertEquals(red, color(home.findViewById(page.fab)));
			// ProgressBarCircular keeps its colour in the private mPaint, because its
			// setBackgroundColor paints the ring, not the view.
			assertEquals(red, ((Paint) field(home.findViewById(page.progress), "mPaint")).getColor());
			// Row 0 is laid out after the change, so newly built rows must carry the red drawer
			// too.
			assertEquals(red, color(Device.row(home, page, 0).findViewById(page.drawer)));
		}
		Device.tap(home, Page.OTHER, 0).findViewById(R.id.detail_parent_view).performClick();
		assertEquals(red, color(ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_view)));
		// A splash created afterwards reads the stored index and shows red as well.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(red, color(splash.findViewById(R.id.splash_screen_view)));
	}

	@Test
	public void themeChangeWithoutAnyOtherAppRecoloursTheEmptyPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Flagging the app itself as system leaves the Other page with no app, so its list is
		// hidden.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		HomeActivity home = Device.startHome();
		assertEquals(View.GONE, home.findViewById(Page.OTHER.list).getVisibility());

		shadowOf(home).clickMenuItem(R.id.theme_grey);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getResources().getColor(R.color.material_blue_grey_800),
				color(home.findViewById(Page.OTHER.fab)));
	}

	/**
	 * Delivers a package broadcast as the system does, to the receiver that the manifest declares
	 * for it. (Robolectric registers manifest receivers by their actions alone, so a broadcast with
	 * the package: data that the system sends would reach none.)
	 */
	private static void packageBroadcast(Context context, String action, String packageName) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match the action and package data, or the test fails before
		// delivery.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
	}

	@Test
	public void packageAddedOrRemovedReloadsBothPages() throws Exception {
		HomeActivity home = Device.startHome();
		Device.install("Zoom", "com.example.zoom", false);
		packageBroadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.example.zoom");
		// settle returns once both pages have hidden their progress circles, so both reloads have
		// ended.
		Device.settle(home);
		for (Page page : Page.values()) {
			assertTrue(Device.names(home, page).contains("Zoom"));
		}

		// The package leaves the package manager before the removed broadcast, so the reload no
		// longer finds it.
		shadowOf(home.getPackageManager()).removePackage("com.example.zoom");
		packageBroadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.example.zoom");
		Device.settle(home);
		for (Page page : Page.values()) {
			assertFalse(Device.names(home, page).contains("Zoom"));
		}
	}

	@Test
	public void onlineEachPageHoldsABannerAndTheShareButtonAsksForAnInterstitial() throws Exception {
		HomeActivity home = Device.startHome();
		for (Page page : Page.values()) {
			ViewGroup ads = (ViewGroup) home.findViewById(page.ads);
			// Online, each ads container holds a single child, an AdView.
			assertEquals(1, ads.getChildCount());
			assertTrue(ads.getChildAt(0) instanceof AdView);
			home.findViewById(page.fab).performClick();
			// After a share tap the page's fragment has set its private mInterstitialAds field.
			assertNotNull(field(fragment(home, page.ordinal()), "mInterstitialAds"));
		}
	}

	@Test
	public void offlineTheBannerIsHiddenAndNoInterstitialIsAskedFor() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the banner container is hidden and a share tap leaves
		// mInterstitialAds null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HomeActivity home = Device.startHome();
		for (Page page : Page.values()) {
			assertEquals(View.GONE, home.findViewById(page.ads).getVisibility());
			home.findViewById(page.fab).performClick();
			assertNull(field(fragment(home, page.ordinal()), "mInterstitialAds"));
		}
	}
}
