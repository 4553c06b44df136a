package com.lorreto.sharer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorreto.sharer.activity.fragment.HomeActivity;
import com.lorreto.sharer.model.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's side: apps installed into Robolectric's package manager, and waiting for the app. */
public final class Device {

	/** The views of one page, looked up in HomeActivity as its fragment does. */
	public enum Page {
		/**
		 * SYSTEM must stay first: ordinal() is used as the pager position of the page.
		 */
		SYSTEM(R.id.system_app_list, R.id.system_fabButton, R.id.system_app_progress, R.id.tintedittxt,
				R.id.link_radio, R.id.bottom_ads_view, R.id.item_drawer),
		OTHER(R.id.other_app_list, R.id.other_fabButton, R.id.otherapp_progressbar, R.id.other_tintedittxt,
				R.id.other_link_radio, R.id.other_bottom_ads_view, R.id.other_item_drawer);

		public final int list, fab, progress, search, linkRadio, ads, drawer;

		Page(int list, int fab, int progress, int search, int linkRadio, int ads, int drawer) {
			this.list = list;
			this.fab = fab;
			this.progress = progress;
			this.search = search;
			this.linkRadio = linkRadio;
			this.ads = ads;
			this.drawer = drawer;
		}
	}

	private Device() {
	}

	/** Starts HomeActivity and waits until both pages have loaded. */
	public static HomeActivity startHome() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so both pages begin
		// loading.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(home);
		return home;
	}

	/** Waits until no page shows its progress circle: the loads, searches and exports have ended. */
	public static void settle(HomeActivity home) throws InterruptedException {
		// Runs posted work first so the loads have begun before the circles are polled.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> home.findViewById(Page.SYSTEM.progress).getVisibility() == View.GONE
				&& home.findViewById(Page.OTHER.progress).getVisibility() == View.GONE);
	}

	/** The names a page lists; none while its list is hidden. */
	public static List<String> names(HomeActivity home, Page page) {
		ListView list = (ListView) home.findViewById(page.list);
		List<String> names = new ArrayList<String>();
		// A hidden list gives no names even if its adapter still holds apps.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
			names.add(((App) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** The row a page shows at a position, laid out as on the screen. */
	public static View row(HomeActivity home, Page page, int position) {
		ListView list = (ListView) home.findViewById(page.list);
		// getChildAt counts laid-out children only: with position 7 and the first visible row 5,
		// the row is child 2.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a page's row, and returns the row as it shows afterwards. */
	public static View tap(HomeActivity home, Page page, int position) {
		ListView list = (ListView) home.findViewById(page.list);
		// The row is looked up again afterwards because the adapter may have drawn it afresh.
		list.performItemClick(row(home, page, position), position, list.getItemIdAtPosition(position));
		return row(home, page, position);
	}

	/** Installs an app with an APK file of its own, a kilobyte for each letter of its label. */
	public static ApplicationInfo install(String label, String packageName, boolean system) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File apk = new File(context.getCacheDir(), packageName + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// One kilobyte per letter: "Notes" gives 5 × 1024 = 5120 bytes, which the app shows as
			// "5.12 kB".
			out.write(new byte[1024 * label.length()]);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		// The system flag decides the pages: the Other App page lists only apps without it.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(context.getPackageManager()).installPackage(info);
		return info.applicationInfo;
	}

	/** Installs the apps of a file: one a line, "label, package name, system or user". */
	public static void installAll(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split(",");
			// Blank lines, and lines with a comma in the label, do not split into three fields and
			// are skipped.
			if (fields.length == 3) {
				// Any word but "system" installs a user app.
				install(fields[0].trim(), fields[1].trim(), fields[2].trim().equals("system"));
			}
		}
	}

	/** Runs the main looper, while the app's background tasks go on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 tries of 10 ms, about 5 s; the sleep gives the background threads real time,
		// and the looper then runs what they posted.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a condition met on the last idle still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app did not get there in 5 s");
		}
	}
}
