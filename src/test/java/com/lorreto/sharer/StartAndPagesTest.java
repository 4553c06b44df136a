/*
 * Checks the splash and the two home pages against four installed apps, two flagged system and two
 * user, each with an APK of one kilobyte per letter of its label. The splash test stores a theme
 * before the splash starts; the page tests start HomeActivity through Device and compare the names
 * each page lists.
 */
package com.lorreto.sharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.sharer.Device.Page;
import com.lorreto.sharer.activity.fragment.HomeActivity;
import com.lorreto.sharer.activity.fragment.SplashActivity;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.SettingsPreferences;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndPagesTest {

	@Before
	public void installApps() throws Exception {
		Device.install("Phone", "com.android.phone", true);
		Device.install("calendar", "com.android.calendar", true);
		Device.install("Notes", "com.example.notes", false);
		Device.install("alarm", "com.example.alarm", false);
	}

	@Test
	public void splashShowsTheStoredThemeAndOpensHomeAfterTwoSeconds() {
		// RED is stored before the splash is created, so its background must come from the stored
		// index.
		SettingsPreferences.setThemeIndex(RuntimeEnvironment.getApplication(), AppConstants.RED);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

		View view = splash.findViewById(R.id.splash_screen_view);
		assertEquals(splash.getResources().getColor(R.color.red), ((ColorDrawable) view.getBackground()).getColor());
		// Setting the splash up takes a few frames of the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		// peekNextStartedActivity leaves the intent queued; nothing has started at 1900 ms, and
		// 100 ms more opens HomeActivity.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeHasTwoTitledPages() throws Exception {
		ViewPager pager = (ViewPager) Device.startHome().findViewById(R.id.pager);

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("System App", pager.getAdapter().getPageTitle(0));
		assertEquals("Other App", pager.getAdapter().getPageTitle(1));
	}

	@Test
	public void systemPageListsEveryAppByNameIgnoringCase() throws Exception {
		HomeActivity home = Device.startHome();

		// The order ignores case: "alarm" before "App Sharer" and "calendar" before "Notes"; the
		// app under test is listed too.
		assertEquals(Arrays.asList("alarm", "App Sharer", "calendar", "Notes", "Phone"),
				Device.names(home, Page.SYSTEM));
		View row = Device.row(home, Page.SYSTEM, 3);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.appName)).getText().toString());
		// Notes has 5 letters, so its APK is 5 × 1024 = 5120 bytes, shown as 5.12 kB.
		assertEquals("5.12 kB", ((TextView) row.findViewById(R.id.appSize)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
	}

	@Test
	public void otherPageListsOnlyAppsThatAreNotSystemApps() throws Exception {
		// The other page drops Phone and calendar, the two system-flagged apps, and keeps the same
		// case-ignoring order.
		assertEquals(Arrays.asList("alarm", "App Sharer", "Notes"), Device.names(Device.startHome(), Page.OTHER));
	}
}
