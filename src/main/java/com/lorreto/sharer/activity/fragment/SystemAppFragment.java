/*
 * Lists installed apps from AppUtils.getAppInfo (always called with false) in a ListView, filters
 * them by name, and acts on them through row icons and a share button. Loading runs in
 * InitLoadTask and SearchTask. Each task replaces mList in the background and then hands a list to
 * the shared SystemAppAdapter on the UI thread. Checked rows collect in mChooseList, which the
 * floating button shares as one APK file, one store link, or a BluetoothShare batch. initView must
 * run before any load task, because it looks up the views and creates mChooseList, which both
 * populate methods use. Two broadcast receivers, registered in initView and unregistered in
 * onDestroy, recolor the screen on theme changes and reload the list on UPDATE_LIST.
 */
package com.lorreto.sharer.activity.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.internal.widget.TintEditText;
import android.support.v7.internal.widget.TintRadioButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorreto.sharer.BluetoothShare;
import com.lorreto.sharer.FloatingActionButton;
import com.lorreto.sharer.ProgressBarCircular;
import com.lorreto.sharer.R;
import com.lorreto.sharer.adapter.SystemAppAdapter;
import com.lorreto.sharer.model.App;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.AppUtils;
import com.lorreto.sharer.util.SettingsPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's DrawerButtonClickListener, so taps on a row's export, detail, open,
 * uninstall and checkbox icons come back to the on...IconClick methods below.
 */
public class SystemAppFragment extends Fragment implements SystemAppAdapter.DrawerButtonClickListener {

	private FloatingActionButton mFab;
	private TintEditText mSearchEditBox;
	private TintRadioButton link_radio;
	private TintRadioButton apk_radio;

	/**
	 * The export task in flight, if any; startExportTask cancels it before starting another.
	 */
	private Export mExport;
	/**
	 * The adapter item most recently tapped or toggled, taken from the adapter by row position.
	 */
	private App info;
	/**
	 * Both load tasks set this to false just before passing it to AppUtils.getAppInfo.
	 */
	private boolean isOtherApp;
	private SystemAppAdapter mAppAdapter;
	private ActionBroadcastListener mActionBroadcastReceiver;

	private RelativeLayout mBottomAdsView;

	private Dialog mCustomDialog;
	private ListView mListView;
	/**
	 * The full list from the last load; both tasks overwrite it on their background thread.
	 */
	private ArrayList<App> mList;
	/**
	 * Filtered copies built by getSearchList; null when mList was null or empty.
	 */
	private ArrayList<App> mSearchItemsList;
	private InitLoadTask mInitLoadTask;
	private SearchTask mSearchTask;
	private ProgressDialog mProgressDialog;
	/**
	 * Trimmed text of the search box; each SearchTask copies it when the task is constructed.
	 */
	private String mSearchString;
	private ProgressBarCircular progressBarCircular;
	/**
	 * Apps the user has checked, in the order they were checked; both populate methods clear it
	 * whenever the rows are replaced.
	 */
	private List<App> mChooseList;
	private InterstitialAd mInterstitialAds;
	private int themeIndex;

	/**
	 * The position argument is not stored; the fragment gets an empty arguments bundle.
	 */
	public static SystemAppFragment newInstance(int position) {
		SystemAppFragment fragment = new SystemAppFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only inflates the layout; initView looks up the views later through
	 * getActivity().findViewById, which finds them only once this layout is attached to the
	 * activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.system_app_layout, container,
				false);
		return rootView;
	}

	/**
	 * Colors the FAB and the progress bar from themeIndex; an index that matches none of the four
	 * cases leaves both colors unchanged.
	 */
	private void changeFab() {

		switch (themeIndex) {
		case AppConstants.DEFAULT_COLOR:
			mFab.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			progressBarCircular.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			break;

		case AppConstants.RED:
			mFab.setBackgroundColor(getResources().getColor(R.color.red));
			progressBarCircular.setBackgroundColor(getResources().getColor(
					R.color.red));
			break;

		case AppConstants.BLUE:
			progressBarCircular.setBackgroundColor(getResources().getColor(
					R.color.blue));
			mFab.setBackgroundColor(getResources().getColor(R.color.blue));
			break;

		case AppConstants.GREY:
			mFab.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			progressBarCircular.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			break;

		}

	}

	/**
	 * Order matters: initView creates mChooseList and finds mListView, and InitLoadTask's
	 * onPostExecute uses both through populateContents.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initAds();
		startInitLoadTask();
	}

	private void initAds() {
		mBottomAdsView = (RelativeLayout) getActivity().findViewById(
				R.id.bottom_ads_view);
		AppUtils.setAdsView(getActivity(), mBottomAdsView);
	}

	/**
	 * Runs on every share tap; when the device is online it builds and loads a new interstitial
	 * and shows it from onAdLoaded as soon as it arrives. When offline it does nothing.
	 */
	private void initInterstitialAds() {
		if (AppUtils.isInternetConnected(getActivity())) {
			mInterstitialAds = new InterstitialAd(getActivity());
			mInterstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAds.loadAd(adRequest);
			mInterstitialAds.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					if (mInterstitialAds.isLoaded()) {
						mInterstitialAds.show();
					}
				}
			});
		}
	}

	private void initView() {

		themeIndex = SettingsPreferences.getThemeIndex(getActivity());

		mActionBroadcastReceiver = new ActionBroadcastListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(AppConstants.UPDATE_BACKGROUND_THEME);

		// The first receiver only recolors the screen; the second reloads the whole list, which
		// also clears the selection.
		getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter(AppConstants.UPDATE_LIST));

		// The tasks use this dialog only below Honeycomb; on newer versions they show
		// progressBarCircular instead.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(R.string.loading_app_list));

		mListView = (ListView) getActivity().findViewById(R.id.system_app_list);

		mFab = (FloatingActionButton) getActivity().findViewById(
				R.id.system_fabButton);
		progressBarCircular = (ProgressBarCircular) getActivity()
				.findViewById(R.id.system_app_progress);

		link_radio = (TintRadioButton) getActivity().findViewById(
				R.id.link_radio);
		apk_radio = (TintRadioButton) getActivity().findViewById(R.id.apk_radio);
		mSearchEditBox = (TintEditText) getActivity().findViewById(
				R.id.tintedittxt);

		mChooseList = new ArrayList<App>();

		// APK sharing is the default mode.
		apk_radio.setChecked(true);
		link_radio.setChecked(false);

		mSearchEditBox.addTextChangedListener(mEdittextWatcher);

		// Each radio listener unchecks the other button when its own becomes checked, so exactly
		// one share mode stays selected. setChecked(true) on a button that is already checked
		// fires no change, so the two listeners do not call each other in a loop.
		apk_radio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							apk_radio.setChecked(true);
							link_radio.setChecked(false);
						}
					}
				});

		link_radio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							link_radio.setChecked(true);
							apk_radio.setChecked(false);
						}

					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {

				info = mAppAdapter.getItem(pos);

				// Each tap toggles the drawer state of the tapped item; processClicked then redraws
				// the list with this row as the current one.
				if (info.isDrawerClicked()) {
					info.setDrawerClicked(false);
				} else {
					info.setDrawerClicked(true);
				}

				processClicked(pos);

				// The durations rise from 500 to 800 ms with the same delay, so the four row icons
				// land one after another.
				YoYo.with(Techniques.ZoomInLeft).duration(500).delay(100)
						.playOn(view.findViewById(R.id.export_imageview));

				YoYo.with(Techniques.ZoomInLeft).duration(600).delay(100)
						.playOn(view.findViewById(R.id.detail_imageview));
				YoYo.with(Techniques.ZoomInLeft).duration(700).delay(100)
						.playOn(view.findViewById(R.id.open_imageview));
				YoYo.with(Techniques.ZoomInLeft).duration(800).delay(100)
						.playOn(view.findViewById(R.id.unistall_imageview));
			}
		});

		mFab.setDrawableIcon(getResources().getDrawable(R.drawable.ic_share));

		// The share mode matters only when a single app is checked. For example, with three apps
		// checked the whole list goes to BluetoothShare whichever radio is set, and with none
		// checked a toast asks for a selection.
		mFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				initInterstitialAds();
				if (mChooseList != null && mChooseList.size() > 0) {

					if (mChooseList.size() == 1) {

						if (apk_radio.isChecked()) {
							shareApp(mChooseList.get(0).getSource());
						} else {
							if (link_radio.isChecked()) {
								shareLink(mChooseList.get(0).getPackageName());
							}

						}

					} else {
						BluetoothShare.share(getActivity(), mChooseList);
					}

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.select_item),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		changeFab();

	}

	/**
	 * Any UPDATE_LIST broadcast starts a full reload through startInitLoadTask, which cancels a
	 * load already running.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			startInitLoadTask();
		}
	};
	TextWatcher mEdittextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence inputText, int start,
				int before, int count) {

			mSearchString = inputText.toString().trim();

			// Search runs only after typing has paused for two seconds; an empty box lists every
			// app again at once.
			if (!TextUtils.isEmpty(mSearchString) && mSearchString.length() > 0) {
				// Removing the pending message before posting a new one restarts the delay on
				// every keystroke. For example, typing three letters quickly leaves just one
				// queued message, so one search runs for the final text.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, AppConstants.SEARCH_LIST_DURATION);
			} else {
				// Dropping the queued message stops a search for older text from firing after the
				// immediate one and replacing its result.
				mHandler.removeMessages(1);
				startSearchTask();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Message 1 is the debounced search signal. This no-argument Handler is bound to the looper of
	 * the thread that creates the fragment, so startSearchTask runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mHandler.removeMessages(1);
			startSearchTask();

		}

	};

	/**
	 * Cancelling the previous task keeps a slower, older search from repopulating the list:
	 * AsyncTask skips onPostExecute for a cancelled task.
	 */
	private void startSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		mSearchTask = new SearchTask();
		mSearchTask.execute();
	}

	/**
	 * Reuses one adapter across searches and full loads; with no matches the list view is hidden
	 * instead of being shown empty.
	 */
	private void populateSearchContents() {

		// The rows are new, unchecked App objects, so the selection starts anew.
		mChooseList.clear();
		if (mSearchItemsList != null && mSearchItemsList.size() > 0) {

			if (mAppAdapter == null) {
				mAppAdapter = new SystemAppAdapter(getActivity());
			}
			mAppAdapter.setOnDrawerIconListener(this);
			mListView.setVisibility(View.VISIBLE);
			mAppAdapter.setList(mSearchItemsList);
			mListView.setAdapter(mAppAdapter);

		} else {
			mListView.setVisibility(View.GONE);

		}

	}

	/**
	 * Returns null for a null or empty input and otherwise a new list, possibly empty. An empty
	 * searchString matches every non-empty name, since contains("") is true. Example: names Camera
	 * and Calculator with search "CAL" give "cal", and only Calculator is copied. Matches are
	 * fresh App objects: size is recomputed from the source path, and the checked and drawer flags
	 * are not carried over.
	 */
	private ArrayList<App> getSearchList(ArrayList<App> arrayList,
			String searchString) {

		ArrayList<App> searchList = null;
		if (arrayList != null && arrayList.size() > 0) {

			searchList = new ArrayList<App>();
			for (int i = 0; i < arrayList.size(); i++) {
				// Matching is case-insensitive: both the app name and searchString are lowercased
				// before the substring test.
				String searchText = arrayList.get(i).getName().toLowerCase();
				searchString = searchString.toLowerCase();
				if (!TextUtils.isEmpty(searchText)
						&& searchText.contains(searchString)) {
					App item = new App();
					item.setName(arrayList.get(i).getName());
					item.setIcon(arrayList.get(i).getIcon());
					item.setSource(arrayList.get(i).getSource());
					item.setPackageName(arrayList.get(i).getPackageName());
					item.setSize(AppUtils.getFileSize(getActivity(),
							arrayList.get(i).getSource()));
					item.setSystem(arrayList.get(i).isSystem());
					searchList.add(item);

				}

			}

			return searchList;

		}

		return searchList;
	}

	/**
	 * Tells the adapter which row is current and redraws every row, so icon and checkbox changes
	 * appear.
	 */
	private void processClicked(int position) {

		mAppAdapter.setCurrentSelectedPosition(position);
		mAppAdapter.notifyDataSetChanged();

	}

	/**
	 * Shares the APK itself as a file URI with a generic application MIME type, letting the user
	 * pick the target app from a chooser.
	 */
	private void shareApp(String appPath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(appPath)));
		startActivity(Intent.createChooser(intent, getText(R.string.share_via)));
	}

	/**
	 * Shares plain text made of AppConstants.PLAYSTORE_URL followed by the package name.
	 */
	private void shareLink(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				AppConstants.PLAYSTORE_URL
						+ packageName);
		startActivity(Intent.createChooser(intent, getText(R.string.share_via)));
	}

	/**
	 * Cancels a running load first, so only the newest load's onPostExecute repopulates the list.
	 */
	private void startInitLoadTask() {
		if (mInitLoadTask != null) {
			mInitLoadTask.cancel(true);
			mInitLoadTask = null;
		}
		mInitLoadTask = new InitLoadTask();
		mInitLoadTask.execute();
	}

	/**
	 * Binds the full list into the same adapter that the search path uses; a null or empty mList
	 * hides the list view.
	 */
	private void populateContents() {

		// The rows are new, unchecked App objects, so the selection starts anew.
		mChooseList.clear();
		if (mList != null && mList.size() > 0) {

			if (mAppAdapter == null) {
				mAppAdapter = new SystemAppAdapter(getActivity());
			}
			mAppAdapter.setOnDrawerIconListener(this);
			mListView.setVisibility(View.VISIBLE);
			mAppAdapter.setList(mList);
			mListView.setAdapter(mAppAdapter);

		} else {
			mListView.setVisibility(View.GONE);

		}

	}

	/**
	 * Shows progress before loading, hides it afterwards, and then rebuilds the rows from mList.
	 */
	public class InitLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.VISIBLE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
		}

		/**
		 * On any exception this returns false, but onPostExecute ignores the result and populates
		 * from whatever mList holds at that point.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				isOtherApp = false;
				mList = AppUtils.getAppInfo(getActivity(), isOtherApp);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.GONE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			populateContents();
		}
	}

	/**
	 * Reloads the full app list before filtering it, so results also cover apps installed since
	 * the last load.
	 */
	public class SearchTask extends AsyncTask<Void, Void, Boolean> {

		// Taken on the UI thread when the task is made, so typing during the search can't change it.
		private final String searchString = mSearchString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.VISIBLE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				isOtherApp = false;
				mList = AppUtils.getAppInfo(getActivity(), isOtherApp);
				// The filter runs on the copied searchString field, not on mSearchString, which
				// the UI thread keeps changing.
				mSearchItemsList = getSearchList(mList, searchString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.GONE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			// Rows are rebuilt from mSearchItemsList, even when the task failed.
			populateSearchContents();
		}
	}

	@Override
	public void onExportIconClick(int position, App item) {
		startExportTask(item);
	}

	@Override
	public void onDetailIconClick(int position, App item) {
		detailClicked(item);
	}

	/**
	 * getLaunchIntentForPackage returns null for a package with no launchable activity; the tap
	 * then does nothing.
	 */
	@Override
	public void onOpenIconClick(int position, App item) {

		Intent intent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(item.getPackageName());
		if (null != intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Apps flagged as system only get an error toast. Other apps open the platform uninstall
	 * screen through ACTION_DELETE with a package: URI.
	 */
	@Override
	public void onUninstallIconClick(int position, App item) {
		if (item.isSystem()) {
			Toast.makeText(getActivity(), getString(R.string.system_app_error),
					Toast.LENGTH_SHORT).show();
		} else {
			Uri packageUri = Uri.parse("package:" + item.getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageUri);
			startActivity(uninstallIntent);
		}

	}

	/**
	 * Toggles the checked flag and keeps mChooseList in step. The list stores the adapter's item
	 * at this position, and removal drops the first element equal to it. Example: check rows 2 and
	 * 5 to get [row2, row5], then uncheck row 2 to leave [row5].
	 */
	@Override
	public void onCheckBoxIconClick(int position, App item) {

		if (item.isChecked()) {
			item.setChecked(false);

			if (mChooseList != null && mChooseList.size() > 0) {
				info = mAppAdapter.getItem(position);
				mChooseList.remove(info);
			}

		} else {

			info = mAppAdapter.getItem(position);
			mChooseList.add(info);
			item.setChecked(true);
		}

		// Redraws so the checkbox state shows and this row becomes the current one.
		processClicked(position);

	}

	/**
	 * Builds four label-and-value lines, each followed by a blank line, and shows them in a
	 * single-button dialog; any exception is only logged and no dialog appears.
	 */
	private void detailClicked(App item) {

		try {
			String appname = new StringBuilder(
					getString(R.string.app_name_message)).append(" ")
					.append(item.getName()).append("\n\n").toString();
			String packageName = new StringBuilder(
					getString(R.string.app_package_name)).append(" ")
					.append(item.getPackageName()).append("\n\n").toString();
			String size = new StringBuilder(getString(R.string.app_size))
					.append(" ").append(item.getSize()).append("\n\n")
					.toString();
			String path = new StringBuilder(getString(R.string.app_path))
					.append(" ").append(item.getSource()).append("\n\n")
					.toString();

			showAboutCustomDialog(
					getString(R.string.app_detail),
					new StringBuilder(appname).append(packageName)
							.append(size).append(path).toString(),
					getString(R.string.ok), getString(R.string.cancel), true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Only one export runs at a time; a new request cancels the one in flight.
	 */
	private void startExportTask(App item) {

		if (mExport != null) {
			mExport.cancel(true);
			mExport = null;
		}

		mExport = new Export(item);
		mExport.execute();

	}

	/**
	 * Exports one app's APK off the UI thread and reports the outcome in a toast.
	 */
	public class Export extends AsyncTask<Void, Void, Boolean> {

		App item;
		boolean isSDCardWritable;

		public Export(App item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// checkSDCard shows toasts, so it runs here on the UI thread.
			isSDCardWritable = checkSDCard();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.VISIBLE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
		}

		/**
		 * When storage is not writable, no export is tried and the task returns false, so the
		 * error toast follows the toasts from checkSDCard.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;
			try {
				if (isSDCardWritable) {
					success = AppUtils.exportAPK(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (progressBarCircular != null) {
					progressBarCircular.setVisibility(View.GONE);
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			// On success the toast also names AppConstants.FILE_ROOT as where the export went.
			if (result) {
				Toast.makeText(
						getActivity(),
						new StringBuilder(
								getString(R.string.export_successfully))
								.append("\n").append(AppConstants.FILE_ROOT)
								.toString(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.export_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The result depends only on AppUtils.isSdCardWritable. A missing card adds its own toast, so
	 * a missing and unwritable card shows two toasts. The export folder is created in every case,
	 * and an IOException from mkdir is only logged.
	 */
	private boolean checkSDCard() {
		boolean result = false;

		if (!AppUtils.isSDCardPresent()) {
			Toast.makeText(getActivity(), getString(R.string.no_sd_found),
					Toast.LENGTH_LONG).show();
		}

		if (!AppUtils.isSdCardWritable()) {
			Toast.makeText(getActivity(), getString(R.string.sd_error),
					Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}

		try {
			AppUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the theme from SettingsPreferences again instead of using themeIndex, then colors the
	 * title bar and both buttons. An open dialog is dismissed first, so at most one is shown.
	 */
	private void showAboutCustomDialog(String title, String message,
			String okText, String cancelText, boolean singleButtonEnabled) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.about_dialog_view, null);
		RelativeLayout titlebarView = (RelativeLayout) dialogView
				.findViewById(R.id.title_bar_view);
		Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
		Button cancelButton = (Button) dialogView
				.findViewById(R.id.cancel_button);

		switch (SettingsPreferences.getThemeIndex(getActivity())) {
		case AppConstants.DEFAULT_COLOR:
			titlebarView.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			okButton.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			cancelButton.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			break;
		case AppConstants.RED:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.red));
			okButton.setBackgroundColor(getResources().getColor(R.color.red));
			cancelButton.setBackgroundColor(getResources().getColor(R.color.red));
			break;

		case AppConstants.BLUE:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.blue));
			okButton.setBackgroundColor(getResources().getColor(R.color.blue));
			cancelButton
					.setBackgroundColor(getResources().getColor(R.color.blue));
			break;

		case AppConstants.GREY:
			titlebarView.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			okButton.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			cancelButton.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));

			break;
		}

		TextView titleTextview = (TextView) dialogView
				.findViewById(R.id.title_textview);
		TextView messageTextview = (TextView) dialogView
				.findViewById(R.id.message_textview);

		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}

		mCustomDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		mCustomDialog.setContentView(dialogView);
		mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog; returning false still lets the key event go on to
				// default handling.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dialog.dismiss();
				}
				return false;
			}
		});

		mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		mCustomDialog.setCanceledOnTouchOutside(false);
		titleTextview.setText(title);
		messageTextview.setText(message);

		// In single-button mode the cancel button is hidden and cancelText is not used.
		if (singleButtonEnabled) {
			okButton.setText(okText);
			cancelButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okText);
			cancelButton.setText(cancelText);
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});

		mCustomDialog.show();

	}

	/**
	 * Unregisters both receivers and nulls them, so a second pass cannot unregister them twice,
	 * and cancels the three task types so none reaches its onPostExecute afterwards.
	 */
	@Override
	public void onDestroy() {

		if (mActionBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mActionBroadcastReceiver);
			mActionBroadcastReceiver = null;
		}

		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

		if (mInitLoadTask != null) {
			mInitLoadTask.cancel(true);
			mInitLoadTask = null;
		}

		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		if (mExport != null) {
			mExport.cancel(true);
			mExport = null;
		}

		mListView = null;
		mList = null;
		mAppAdapter = null;
		mInitLoadTask = null;
		progressBarCircular = null;
		mFab = null;
		info = null;
		super.onDestroy();
	}

	/**
	 * Handles theme changes while the fragment is alive: it rereads the theme index, recolors the
	 * FAB and progress bar, and redraws the rows if an adapter exists.
	 */
	public class ActionBroadcastListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					AppConstants.UPDATE_BACKGROUND_THEME)) {

				themeIndex = SettingsPreferences
						.getThemeIndex(getActivity());
				changeFab();
				if (mAppAdapter != null) {
					mAppAdapter.notifyDataSetChanged();
				}
			}

		}
	}
}
