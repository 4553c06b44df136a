/*
 * Drives the row actions of both home pages through Robolectric: the search box, checkboxes, share
 * button, and the drawer's export, detail, open and uninstall actions. Each test starts from the
 * same four installed apps plus the app itself. Helpers built on Device find a row by the name it
 * shows, tap it, click a view in it and then run the main looper so the app's response lands
 * before any assertion. getNextStartedActivity consumes each started intent, so a later null means
 * nothing new started.
 */
package com.lorreto.sharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorreto.sharer.Device.Page;
import com.lorreto.sharer.activity.fragment.HomeActivity;
import com.lorreto.sharer.activity.fragment.SplashActivity;
import com.lorreto.sharer.util.AppConstants;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

	// System page: App Sharer, Mail, Maps, Notes, Phone. Other page: App Sharer, Maps, Notes.
	private HomeActivity home;

	@Before
	public void startHome() throws Exception {
		Device.install("Phone", "com.android.phone", true);
		Device.install("Mail", "com.android.mail", true);
		Device.install("Maps", "com.example.maps", false);
		Device.install("Notes", "com.example.notes", false);
		home = Device.startHome();
	}

	/**
	 * Sets the text, moves the clock on by SEARCH_LIST_DURATION so the delayed search fires, then
	 * waits through settle for the filtering to end.
	 */
	private void type(Page page, String text) throws InterruptedException {
		((TextView) home.findViewById(page.search)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.SEARCH_LIST_DURATION));
		Device.settle(home);
	}

	/**
	 * Looks the name up in the list as it shows now, so after a search it is a position in the
	 * filtered list; -1 when absent.
	 */
	private int at(Page page, String name) {
		return Device.names(home, page).indexOf(name);
	}

	/**
	 * Taps the row to open its drawer, then clicks the given view in the row as laid out after the
	 * tap.
	 */
	private void action(Page page, String name, int action) {
		Device.tap(home, page, at(page, name)).findViewById(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void share(Page page) {
		home.findViewById(page.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchListsMatchesOnceTypingPausesAndHidesTheListWithoutOne() throws Exception {
		((TextView) home.findViewById(Page.SYSTEM.search)).setText("mA");
		// At 1900 ms the search has not fired and all five apps still show; 100 ms more makes it
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(5, Device.names(home, Page.SYSTEM).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Device.settle(home);
		// "mA" matches Mail and Maps, so matching ignores case.
		assertEquals(Arrays.asList("Mail", "Maps"), Device.names(home, Page.SYSTEM));

		// The Other App page finds no system app.
		type(Page.OTHER, "mA");
		assertEquals(Arrays.asList("Maps"), Device.names(home, Page.OTHER));

		type(Page.OTHER, "zz");
		// With no match the list is hidden rather than shown empty.
		assertEquals(View.GONE, home.findViewById(Page.OTHER.list).getVisibility());

		// Clearing the box lists every app again.
		type(Page.OTHER, "");
		assertEquals(Arrays.asList("App Sharer", "Maps", "Notes"), Device.names(home, Page.OTHER));
		type(Page.SYSTEM, " ");
		assertEquals(5, Device.names(home, Page.SYSTEM).size());
	}

	@Test
	public void checkboxTogglesTheAppInAndOutOfTheSelection() throws Exception {
		// The checkbox state is read from the resource its background was created from, so the
		// check compares icons.
		View normal = Device.row(home, Page.SYSTEM, at(Page.SYSTEM, "Maps")).findViewById(R.id.checkbox_icon);
		int normalIcon = shadowOf(normal.getBackground()).getCreatedFromResId();
		normal.performClick();
		View selected = Device.row(home, Page.SYSTEM, at(Page.SYSTEM, "Maps")).findViewById(R.id.checkbox_icon);
		assertNotEquals(normalIcon, shadowOf(selected.getBackground()).getCreatedFromResId());
		share(Page.SYSTEM);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

		selected.performClick();
		assertEquals(normalIcon, shadowOf(Device.row(home, Page.SYSTEM, at(Page.SYSTEM, "Maps")).findViewById(R.id.checkbox_icon)
				.getBackground()).getCreatedFromResId());
		share(Page.SYSTEM);
		assertNull(shadowOf(home).getNextStartedActivity());

		// A search shows new, unchecked rows: the selection is theirs alone.
		for (Page page : Page.values()) {
			// Maps is clicked before and after the search; a chooser on share follows only if the
			// search reset the first check, since a kept check would be undone by the second click
			// and nothing would be selected.
			Device.row(home, page, at(page, "Maps")).findViewById(R.id.checkbox_icon).performClick();
			type(page, "ma");
			Device.row(home, page, at(page, "Maps")).findViewById(R.id.checkbox_icon).performClick();
			share(page);
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void shareButtonSharesOneAppsFileOrLinkAndSeveralOverBluetooth() {
		for (Page page : Page.values()) {
			share(page);
			// With nothing checked, sharing shows select_item and starts nothing.
			assertEquals(home.getString(R.string.select_item), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());

			Device.row(home, page, at(page, "Maps")).findViewById(R.id.checkbox_icon).performClick();
			share(page);
			// The chooser carries the send intent in EXTRA_INTENT; its stream is the APK
			// Device.install wrote to the cache folder.
			Intent apk = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			Uri file = apk.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(new File(home.getCacheDir(), "com.example.maps.apk").getPath(), file.getPath());

			// The link radio switches the share from the file to PLAYSTORE_URL followed by the
			// package name.
			home.findViewById(page.linkRadio).performClick();
			share(page);
			Intent link = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(AppConstants.PLAYSTORE_URL + "com.example.maps", link.getStringExtra(Intent.EXTRA_TEXT));

			// With Maps and Notes both checked, the share goes straight to the Bluetooth package
			// as ACTION_SEND_MULTIPLE with both files, even though the link radio is still set.
			Device.row(home, page, at(page, "Notes")).findViewById(R.id.checkbox_icon).performClick();
			share(page);
			Intent several = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
			assertEquals("com.android.bluetooth", several.getPackage());
			ArrayList<Uri> files = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertEquals(2, files.size());
		}
	}

	@Test
	public void rowTapOpensTheDrawerInTheThemeColourAndTheNextTapOrAnActionClosesIt() {
		int maps = at(Page.OTHER, "Maps");
		View drawer = Device.tap(home, Page.OTHER, maps).findViewById(Page.OTHER.drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals(home.getResources().getColor(R.color.material_deep_teal_500),
				((ColorDrawable) drawer.getBackground()).getColor());

		drawer = Device.tap(home, Page.OTHER, maps).findViewById(Page.OTHER.drawer);
		// SmartDrawer folds in 200 ms, so 300 ms of clock lets it reach GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, drawer.getVisibility());

		View row = Device.tap(home, Page.OTHER, maps);
		row.findViewById(R.id.detail_parent_view).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, row.findViewById(Page.OTHER.drawer).getVisibility());
	}

	@Test
	public void exportCopiesTheApkToTheExportFolder() throws Exception {
		File root = new File(AppConstants.SDCARD_ROOT);
		root.mkdirs();
		// External storage is pointed at SDCARD_ROOT and marked mounted so the export can write
		// there.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		action(Page.OTHER, "Notes", R.id.export_parent_view);
		Device.settle(home);

		File copy = new File(root, AppConstants.FOLDER_NAME + "/Notes.apk");
		// The copy is named after the label and keeps the APK's size: 5 letters × 1024 = 5120
		// bytes for Notes.
		assertEquals(1024 * "Notes".length(), copy.length());
		assertEquals(home.getString(R.string.export_successfully) + "\n" + AppConstants.FILE_ROOT,
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportToStorageThatCannotBeWrittenToastsWhy() throws Exception {
		for (Page page : Page.values()) {
			ShadowToast.reset();
			// Without the storage setup above, export shows sd_error and ends with export_error as
			// the last toast.
			action(page, "Maps", R.id.export_parent_view);
			Device.settle(home);
			assertTrue(ShadowToast.showedToast(home.getString(R.string.sd_error)));
			assertEquals(home.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void detailShowsTheAppAndClosesOnOkOrBack() {
		action(Page.SYSTEM, "Notes", R.id.detail_parent_view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString();
		String path = new File(home.getCacheDir(), "com.example.notes.apk").getPath();
		// The APK holds 5 × 1024 = 5120 bytes and shows as 5.12 kB, so the size divides by 1000.
		assertEquals("Name: Notes\n\nPackage: com.example.notes\n\nSize: 5.12 kB\n\nPath: " + path + "\n\n", message);
		dialog.findViewById(R.id.ok_button).performClick();
		assertFalse(dialog.isShowing());

		action(Page.OTHER, "Notes", R.id.detail_parent_view);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openStartsTheAppsLaunchIntentAndNothingWithoutOne() {
		for (Page page : Page.values()) {
			// The app itself has a launch intent leading to SplashActivity; Maps, installed with
			// no activity, has none and starts nothing.
			action(page, "App Sharer", R.id.open_parent_view);
			assertEquals(SplashActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());

			action(page, "Maps", R.id.open_parent_view);
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void uninstallAsksTheSystemAndRefusesASystemApp() {
		for (Page page : Page.values()) {
			action(page, "Maps", R.id.unistall_parent_view);
			Intent delete = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
			assertEquals("package:com.example.maps", delete.getDataString());
		}

		// On a system app the uninstall view is hidden; clicking it anyway toasts system_app_error
		// and starts nothing.
		View phone = Device.tap(home, Page.SYSTEM, at(Page.SYSTEM, "Phone")).findViewById(R.id.unistall_parent_view);
		assertEquals(View.GONE, phone.getVisibility());
		phone.performClick();
		assertEquals(home.getString(R.string.system_app_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
