/*
 * Shows a splash screen coloured by the saved theme, then opens HomeActivity after a delay and
 * closes itself. onCreate posts message 1 to the handler with the splash delay. When it arrives,
 * the handler starts the home screen and finishes. onDestroy drops any pending message so an early
 * exit does not launch the home screen.
 */
package com.lorreto.sharer.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.lorreto.sharer.R;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.SettingsPreferences;

public class SplashActivity extends Activity {

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Clears any other queued message 1 so the home screen is started once.
				mHandler.removeMessages(1);
				// Starting Home Activity.
				// finish call after startActivity closes the splash
				// activity
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	private Context mContext;
	private RelativeLayout splash_screen_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_layout);

		mContext = this;

		splash_screen_view = (RelativeLayout) findViewById(R.id.splash_screen_view);

		mHandler.sendEmptyMessageDelayed(1, AppConstants.SPLASH_DURATION);

		splashTheme(SettingsPreferences.getThemeIndex(mContext));

	}

	private void splashTheme(int theme) {

		// A theme index matching none of the cases leaves the layout's own background.
		switch (theme) {

		case AppConstants.DEFAULT_COLOR:
			splash_screen_view.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
			break;
		case AppConstants.RED:
			splash_screen_view.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		case AppConstants.BLUE:
			splash_screen_view.setBackgroundColor(getResources().getColor(R.color.blue));
			break;
		case AppConstants.GREY:
			splash_screen_view.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
			break;

		}
	}

	@Override
	protected void onDestroy() {

		// Removing message 1 here stops the delayed launch if the splash is destroyed before the
		// delay ends.
		if (mContext != null) {
			if (mHandler != null) {
				mHandler.removeMessages(1);
				mHandler = null;
			}
			mContext = null;
		}
		super.onDestroy();

	}

}
