/*
 * Runs the app as a user would meet it and prints what each page lists. It installs the apps named
 * in a file, opens the launcher activity from the package's launch intent, moves the clock on by
 * SPLASH_DURATION so the splash starts home, opens that next activity, and waits for both progress
 * circles to hide. Then it prints each page's title and, for each row, the name and size separated
 * by a tab.
 */
package com.lorreto.sharer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreto.sharer.util.AppConstants;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: installs the apps of -Dapps (by default
 * stubs/installed-apps.txt), opens the launcher activity, and prints both pages as they show.
 * Run with: mvn -q test -Dtest=Start [-Dapps=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Each line reads "label, package, system or user"; installAll skips lines without exactly
		// three fields.
		Device.installAll(new File(System.getProperty("apps", "stubs/installed-apps.txt")));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorreto.sharer");
		Activity splash = open(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.SPLASH_DURATION));
		Activity home = open(shadowOf(splash).getNextStartedActivity());
		View[] progress = { home.findViewById(R.id.system_app_progress), home.findViewById(R.id.otherapp_progressbar) };
		Device.waitFor(() -> progress[0].getVisibility() == View.GONE && progress[1].getVisibility() == View.GONE);

		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		int[] lists = { R.id.system_app_list, R.id.other_app_list };
		for (int page = 0; page < lists.length; page++) {
			System.out.println("== " + pager.getAdapter().getPageTitle(page));
			ListView list = (ListView) home.findViewById(lists[page]);
			// A hidden list, as when the page has no app, prints only its title.
			ListAdapter adapter = list.getVisibility() == View.VISIBLE ? list.getAdapter() : null;
			for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
				// Rows are built fresh with no view to reuse, so every row prints, not only those
				// the screen would lay out.
				View view = adapter.getView(row, null, list);
				System.out.println(((TextView) view.findViewById(R.id.appName)).getText() + "\t"
						+ ((TextView) view.findViewById(R.id.appSize)).getText());
			}
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Builds and sets up whatever activity class the intent names, so the same helper follows
		// the launcher intent and the splash's next intent.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
