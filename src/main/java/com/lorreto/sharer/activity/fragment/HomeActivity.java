/*
 * Shows two fragment pages in a ViewPager and offers a menu that stores a chosen theme colour.
 * onCreate inflates the layout and gives the pager a PageAdapter, which builds the System page at
 * position 0 and the Other page at every other position, taking count and titles from
 * AppConstants. A theme choice writes the index to SettingsPreferences before it broadcasts
 * UPDATE_BACKGROUND_THEME, so a receiver reading the index already sees the new value.
 */
package com.lorreto.sharer.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lorreto.sharer.R;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.SettingsPreferences;

/**
 * Holds the "System App" and "Other App" pages, and the menu that picks the colour theme.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int theme;
		// Ids other than the four theme items go to the superclass; nothing is stored or broadcast
		// for them.
		switch (item.getItemId()) {
		case R.id.theme_default:
			theme = AppConstants.DEFAULT_COLOR;
			break;
		case R.id.theme_red:
			theme = AppConstants.RED;
			break;
		case R.id.theme_blue:
			theme = AppConstants.BLUE;
			break;
		case R.id.theme_grey:
			theme = AppConstants.GREY;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Both pages wait for this broadcast and read the stored index again.
		SettingsPreferences.setThemeIndex(this, theme);
		sendBroadcast(new Intent(AppConstants.UPDATE_BACKGROUND_THEME));
		return true;
	}

	private static class PageAdapter extends FragmentPagerAdapter {

		PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position but 0 yields the Other page; getCount keeps positions below PAGE_COUNT.
			if (position == 0) {
				return SystemAppFragment.newInstance(0);
			}
			return OtherAppFragment.newInstance(1);
		}

		@Override
		public int getCount() {
			return AppConstants.PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes TITLE directly, so TITLE needs at least PAGE_COUNT entries.
			return AppConstants.TITLE[position];
		}
	}
}
