/*
 * Lists the installed apps that AppUtils.getAppInfo returns with isOtherApp set to true, and lets
 * the user search, select, share, export, inspect, open or uninstall them. onActivityCreated wires
 * up the views and receivers. InitLoadTask then fills mList in the background, and
 * populateContents hands it to the shared OtherAppAdapter. Typing runs a debounced SearchTask that
 * swaps in a filtered copy in the same way. Row icons call back into the fragment through the
 * DrawerButtonClickListener methods, and checked rows collect in mChooseList, which the share
 * button reads. Each rebuild of the list clears that selection, and onDestroy unregisters both
 * receivers and cancels any running task.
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
import com.lorreto.sharer.adapter.OtherAppAdapter;
import com.lorreto.sharer.model.App;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.AppUtils;
import com.lorreto.sharer.util.SettingsPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtherAppFragment extends Fragment implements OtherAppAdapter.DrawerButtonClickListener {
	private ListView mListView;
	/**
	 * Last full list loaded by InitLoadTask or SearchTask; written on a background thread and read
	 * on the UI thread by populateContents.
	 */
	private ArrayList<App> mList;
	/**
	 * One adapter serves both the full list and the search results; setList switches which list it
	 * shows.
	 */
	private OtherAppAdapter mAppAdapter;
	private FloatingActionButton mFab;

	private InitLoadTask mInitLoadTask;
	private SearchTask mSearchTask;
	/**
	 * At most one export runs at a time; startExportTask cancels the previous one before starting
	 * another.
	 */
	private Export mExport;
	private Dialog mCustomDialog;
	private ProgressDialog mProgressDialog;
	private ProgressBarCircular progressBarCircular;
	/**
	 * Row touched by the latest item or checkbox click, held only while that click is handled.
	 */
	private App info;

	/**
	 * Theme index from SettingsPreferences; changeFab maps it to a colour, and
	 * ActionBroadcastListener refreshes it.
	 */
	private int themeIndex;
	private ActionBroadcastListener mActionBroadcastReceiver;
	/**
	 * Filtered copies produced by getSearchList; null when the loaded list was null or empty.
	 */
	private ArrayList<App> mSearchItemsList;
	private boolean isOtherApp;
	private TintRadioButton link_radio;
	private TintRadioButton apk_radio;
	/**
	 * Apps the user has checked, in the order they were checked; the share button reads its size
	 * to choose a single share or a BluetoothShare.
	 */
	private List<App> mChooseList;
	private TintEditText mSearchEditBox;
	/**
	 * Trimmed search text, set on every keystroke and captured by each new SearchTask.
	 */
	private String mSearchString;
	private RelativeLayout mBottomAdsView;

	private InterstitialAd mInterstitialAds;
	
	/**
	 * Attaches an empty argument bundle; nothing in the fragment reads its arguments.
	 */
	public static OtherAppFragment newInstance(int position) {
		OtherAppFragment fragment = new OtherAppFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
   }

   public OtherAppFragment() {

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout is only inflated here; initView finds its views through the activity once the
        // fragment's view is attached.
        View rootView = inflater.inflate(R.layout.other_app_layout, container,
                false);

        return rootView;
   }

   /**
    * Unknown theme indexes fall to default and leave both colours unchanged.
    */
   private void changeFab() {
	   switch(themeIndex){
	case AppConstants.DEFAULT_COLOR:
		mFab.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
		progressBarCircular.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
		break;
	case AppConstants.RED:
		mFab.setBackgroundColor(getResources().getColor(R.color.red));
		progressBarCircular.setBackgroundColor(getResources().getColor(R.color.red));
		break;
	case AppConstants.BLUE:
		progressBarCircular.setBackgroundColor(getResources().getColor(R.color.blue));
		mFab.setBackgroundColor(getResources().getColor(R.color.blue));
		break;
	case AppConstants.GREY:
		mFab.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
		progressBarCircular.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
		break;
	default:
		break;
	}
}
   
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // initView must run first, because it creates mChooseList and looks up the views that the
	  // load task and populateContents use.
	  initView();
	  initAds();
	  startInitLoadTask();
   }

	private void initAds() {
		
		mBottomAdsView = (RelativeLayout) getActivity().findViewById(R.id.other_bottom_ads_view);
		AppUtils.setAdsView(getActivity(), mBottomAdsView);
		
	}
		
	private void initInterstitialAds() {
		// Runs on every share-button click, and only when a connection is present, so each share
		// may load a new interstitial.
		if(AppUtils.isInternetConnected(getActivity())){
			mInterstitialAds = new InterstitialAd(getActivity());
			mInterstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAds.loadAd(adRequest);
			mInterstitialAds.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					// Shows the ad as soon as it finishes loading, so it appears over the share
					// chooser once it is ready.
					if(mInterstitialAds.isLoaded())
					mInterstitialAds.show();
				}
			});
		}
	}

	private void initView() {
		themeIndex = SettingsPreferences.getThemeIndex(getActivity());
		
		mActionBroadcastReceiver = new ActionBroadcastListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.UPDATE_BACKGROUND_THEME); 
		// Both receivers are registered on the activity and are unregistered in onDestroy.
		getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
		
		// A list-update broadcast reloads the whole list, which also clears the current selection.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(AppConstants.UPDATE_LIST));
		
		// Used only below Honeycomb; newer releases show progressBarCircular instead.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(R.string.loading_app_list));

		mListView = (ListView) getActivity().findViewById(R.id.other_app_list);
		mFab = (FloatingActionButton) getActivity().findViewById(R.id.other_fabButton);
		progressBarCircular=(ProgressBarCircular)getActivity().findViewById(R.id.otherapp_progressbar);
		link_radio = (TintRadioButton) getActivity().findViewById(R.id.other_link_radio);
		apk_radio = (TintRadioButton) getActivity().findViewById(R.id.other_apk_radio);
		mSearchEditBox = (TintEditText) getActivity().findViewById(R.id.other_tintedittxt);
		mChooseList = new ArrayList<App>();
		
		// APK sharing is the default mode.
		apk_radio.setChecked(true);
		link_radio.setChecked(false);
		mSearchEditBox.addTextChangedListener(mEdittextWatcher);
		 
		// The two radio listeners keep the buttons mutually exclusive. Checking one unchecks the
		// other, and that uncheck reaches the other listener with isChecked false, which does
		// nothing, so the two calls do not loop.
		apk_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					apk_radio.setChecked(true);
					link_radio.setChecked(false);
				}
			}
		});
		
		link_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					link_radio.setChecked(true);
					apk_radio.setChecked(false);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Toggles the drawer state of the tapped row, then marks that row as current and
				// redraws the list.
				info = mAppAdapter.getItem(position);
				
				 if(info.isDrawerClicked()){
					 info.setDrawerClicked(false);
				 }else{
					 info.setDrawerClicked(true);
				 }
				 processClicked(position);
				 // Staggered durations from 500 to 800 ms make the four action icons slide in one
				 // after another.
				 YoYo.with(Techniques.ZoomInLeft).duration(500).delay(100).playOn(view.findViewById(R.id.export_imageview));
				 YoYo.with(Techniques.ZoomInLeft).duration(600).delay(100).playOn(view.findViewById(R.id.detail_imageview));
				 YoYo.with(Techniques.ZoomInLeft).duration(700).delay(100).playOn(view.findViewById(R.id.open_imageview));
				 YoYo.with(Techniques.ZoomInLeft).duration(800).delay(100).playOn(view.findViewById(R.id.unistall_imageview));
				   
			}
		});
		
		mFab.setDrawableIcon(getResources().getDrawable(R.drawable.ic_share));
		
		mFab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				initInterstitialAds();
				// One checked app is shared as its APK file or as a store link, depending on the
				// radio button. Two or more go to BluetoothShare whichever radio is on. With none
				// checked, only a toast appears.
				if (mChooseList != null && mChooseList.size() > 0) {
					if (mChooseList.size() == 1) {
						if (apk_radio.isChecked()) {
							shareApp(mChooseList.get(0).getSource());
						} else if (link_radio.isChecked()) {
							shareLink(mChooseList.get(0).getPackageName());
						}
					} else {
						BluetoothShare.share(getActivity(), mChooseList);
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.select_item), Toast.LENGTH_SHORT).show();
				}
			}
		});
		 
		changeFab();
	}

	private void shareLink(String packageName) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/*");
		// Body is AppConstants.PLAYSTORE_URL followed directly by the package name, so the prefix
		// must end where the package name starts.
		String shareBody = AppConstants.PLAYSTORE_URL
				+ packageName;
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent,
				getText(R.string.share_via)));
	}

	/**
	 * Debounces search input. Each non-blank change cancels the pending message and re-arms it for
	 * 2000 ms, so the search runs once typing pauses for two seconds. Blank or whitespace-only
	 * text drops the pending message and lists every app again at once.
	 */
	TextWatcher mEdittextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence inputText, int start,
				int before, int count) {
			mSearchString = inputText.toString().trim();
			// Because of the trim, "  " counts as blank. A blank string then reaches getSearchList
			// as "", which every non-empty name contains, so all apps with names come back.
			if (!TextUtils.isEmpty(mSearchString) && mSearchString.length() > 0) {
				// Message what 1 is the only message used; removing it first keeps at most one
				// search pending.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, AppConstants.SEARCH_LIST_DURATION);
			} else {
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
	 * Fires when the debounce delay ends without further typing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mHandler.removeMessages(1);
			startSearchTask();
		}

	};

	private void startSearchTask() {

		// A cancelled AsyncTask does not run onPostExecute, so only the newest search updates the
		// list.
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}

		mSearchTask = new SearchTask();
		mSearchTask.execute();
	}

	private void populateSearchContents() {

		// The rows are new, unchecked App objects, so the selection starts anew.
		mChooseList.clear();
		// A search with no match hides the list instead of showing an empty one.
		if (mSearchItemsList != null && mSearchItemsList.size() > 0) {

			if (mAppAdapter == null)
				mAppAdapter = new OtherAppAdapter(getActivity());

			// Routes the row icon clicks back to this fragment's callback methods.
			mAppAdapter.setOnDrawerIconListener(this);
			mListView.setVisibility(View.VISIBLE);
			mAppAdapter.setList(mSearchItemsList);
			mListView.setAdapter(mAppAdapter);

		} else {

			mListView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Case-insensitive substring match on the app name against the searchString
	 * parameter. For example, "map" matches "Maps" and "Roadmap". Matches are copied
	 * into new App objects with their size recomputed, so per-item flags such as checked or drawer
	 * state do not carry over. Returns null when the input list is null or empty.
	 */
	private ArrayList<App> getSearchList(ArrayList<App> arrayList, String searchString) {

		App item;
		ArrayList<App> list = null;

		if (arrayList != null && arrayList.size() > 0) {

			list = new ArrayList<App>();

			for (int i = 0; i < arrayList.size(); i++) {

				String searchText = arrayList.get(i).getName()
						.toLowerCase();
				// Lowercasing both sides makes the match case-insensitive; a null name would throw
				// here, and SearchTask catches it as a failure.
				searchString = searchString.toLowerCase();
				if (!TextUtils.isEmpty(searchText)
						&& searchText.contains(searchString)) {

					item = new App();
					item.setName(arrayList.get(i).getName());
                    item.setIcon(arrayList.get(i).getIcon());
					item.setSource(arrayList.get(i).getSource());
					item.setPackageName(arrayList.get(i).getPackageName());
					// Size comes from AppUtils.getFileSize on the source path, not from the size
					// already on the loaded item.
					item.setSize(AppUtils.getFileSize(getActivity(), arrayList.get(i).getSource()));
					item.setSystem(arrayList.get(i).isSystem());
					list.add(item);
				}
			}
		}

		return list;
	}

	/**
	 * Receives AppConstants.UPDATE_LIST and reloads the full list.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			startInitLoadTask();
		}
	};
	   
	
	private void processClicked(int position) {
		// The adapter uses the current position when it draws rows; notifyDataSetChanged makes the
		// change visible.
		mAppAdapter.setCurrentSelectedPosition(position);
		mAppAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the APK as a file stream through the system chooser. appPath is the source path of
	 * the installed package.
	 */
	private void shareApp(String appPath) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/*");
		// Uri.fromFile builds a file scheme URI from the path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(appPath)));
		startActivity(Intent.createChooser(intent, getText(R.string.share_via)));
	}

	private void startInitLoadTask() {

		// Cancels any load still running, so that only the newest load's onPostExecute fills the
		// list.
		if (mInitLoadTask != null) {

			mInitLoadTask.cancel(true);
			mInitLoadTask = null;
		}

		mInitLoadTask = new InitLoadTask();
		mInitLoadTask.execute();
	}

	/**
	 * Loads the app list with isOtherApp set to true, as SearchTask does, so both list only the
	 * apps that are not system apps.
	 */
	public class InitLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// From Honeycomb on, the inline circular bar is used; older releases get the modal
			// ProgressDialog. The null checks matter because onDestroy clears progressBarCircular.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
					progressBarCircular.setVisibility(View.VISIBLE);
				}
			}else{
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				isOtherApp = true;
			    // If getAppInfo throws, mList keeps its previous value and populateContents shows
			    // that list again, since the result flag is not read.
			    mList = AppUtils.getAppInfo(getActivity(),isOtherApp);
			} catch (Exception e) {

				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
					progressBarCircular.setVisibility(View.GONE);
				}
			}else{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			}
			populateContents();
		}
	}

	   private void populateContents() {

			// The rows are new, unchecked App objects, so the selection starts anew.
			mChooseList.clear();
			// A null or empty list hides the ListView.
			if (mList != null && mList.size() > 0) {

				if (mAppAdapter == null)
					mAppAdapter = new OtherAppAdapter(getActivity());

				mAppAdapter.setOnDrawerIconListener(this);
				mListView.setVisibility(View.VISIBLE);
				mAppAdapter.setList(mList);
				mListView.setAdapter(mAppAdapter);

			} else {

				mListView.setVisibility(View.GONE);
			}
		}
	

	@Override
	public void onExportIconClick(int position, App info) {

		// Export starts at once; SD card checks happen in the task's onPreExecute.
		startExportTask(info);
	}

	@Override
	public void onDetailIconClick(int position, App info) {
		detailClicked(info);
	}

	@Override
	public void onOpenIconClick(int position, App info) {

		// getLaunchIntentForPackage gives null for a package with no launchable activity; then the
		// tap does nothing.
		Intent launchIntent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(info.getPackageName());
		if (launchIntent != null) {
			// Launches the app in its own task instead of on top of this one.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
		}
	}

	@Override
	public void onUninstallIconClick(int position, App info) {
		// ACTION_DELETE with a package: URI asks the system to show its uninstall prompt for that
		// package.
		Uri packageUri = Uri.parse("package:" + info.getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		startActivity(uninstallIntent);
	}
	
	@Override
	public void onCheckBoxIconClick(int position, App item) {
		// Keeps item's checked flag and mChooseList in step. An app is added only while unchecked,
		// so one check adds it once. Removal takes the adapter item at the same position out of
		// mChooseList.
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
		processClicked(position);
	}

	private boolean checkSDCard() {

		boolean result = true;

		// A missing card only shows a toast. Only an unwritable card makes the result false, so
		// when the card is both missing and unwritable, two toasts appear and false is returned.
		if (!AppUtils.isSDCardPresent()) {
			Toast.makeText(getActivity(), getString(R.string.no_sd_found),
					Toast.LENGTH_LONG).show();
		}
		if (!AppUtils.isSdCardWritable()) {
			Toast.makeText(getActivity(), getString(R.string.sd_error),
					Toast.LENGTH_LONG).show();
			result = false;
		}
		try {
			// A failure to create the export directory is printed and does not change the result.
			AppUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void detailClicked(App info) {

		String appname = "";
		String packageName = "";
		String size = "";
		String path = "";
		String message = "";

		try {

			// Each field is a label, a space, the value and a blank line; for example, the name
			// line reads as the name label, a space, then the app name.
			appname = getString(R.string.app_name_message) + " "
					+ info.getName() + "\n\n";
			packageName = getString(R.string.app_package_name) + " "
					+ info.getPackageName() + "\n\n";
			size = getString(R.string.app_size) + " " + info.getSize()
					+ "\n\n";
			path = getString(R.string.app_path) + " " + info.getSource()
					+ "\n\n";

			message = appname + packageName + size + path;

			// Passing true hides the cancel button, so the details dialog has only OK.
			showAboutCustomDialog(getString(R.string.app_detail), message,
					getString(R.string.ok), getString(R.string.cancel), true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public class Export extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The app to export, fixed when the task is built.
		 */
		App item;
		/**
		 * Written in onPreExecute and read in doInBackground, which runs after it.
		 */
		boolean isSDCardWritable;

		public Export(App item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// checkSDCard shows toasts, so it runs here on the UI thread.
			isSDCardWritable = checkSDCard();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
			progressBarCircular.setVisibility(View.VISIBLE);
				}
			}else{
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean value = false;

			try {

				// When the card is not writable, no copy is attempted and the task reports
				// failure.
				value = isSDCardWritable;

				if (value) {

					// Any exception during the copy is caught below and reported as an export
					// failure.
					value = AppUtils.exportAPK(item);

				} else {
					value = false;
				}

			} catch (Exception e) {

				e.printStackTrace();
				value = false;
			}

			return value;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
			progressBarCircular.setVisibility(View.GONE);
				}
			}else{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			}
			if (result) {

				// The success toast also shows AppConstants.FILE_ROOT, so the user sees where the
				// file went.
				Toast.makeText(
						getActivity(),
						getString(R.string.export_successfully)
								+ "\n"
								+ AppConstants.FILE_ROOT,
						Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(getActivity(), getString(R.string.export_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void startExportTask(App info) {
		if (mExport != null) {
			mExport.cancel(true);
			mExport = null;
		}

		mExport = new Export(info);
		mExport.execute();
	}

	/**
	 * Themed dialog with one or two buttons. When singleButtonEnabled is true the cancel button is
	 * hidden.
	 */
	@SuppressWarnings("deprecation")
	private void showAboutCustomDialog(String title, String message,
			String okText, String cancelText, boolean singleButtonEnabled) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.about_dialog_view, null);
		RelativeLayout titlebarView = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
    		
		// An unknown theme index matches no case and keeps the colours set in the layout.
		switch(SettingsPreferences.getThemeIndex(getActivity())){
		case AppConstants.DEFAULT_COLOR:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
			okButton.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
			cancelButton.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
			break;
		case AppConstants.RED:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.red));
			okButton.setBackgroundColor(getResources().getColor(R.color.red));
			cancelButton.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		case AppConstants.BLUE:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.blue));
			okButton.setBackgroundColor(getResources().getColor(R.color.blue));
			cancelButton.setBackgroundColor(getResources().getColor(R.color.blue));
			break;
		case AppConstants.GREY:
			titlebarView.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
			okButton.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
			cancelButton.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
			break;
		     
		}

		TextView titleTextview = (TextView) dialogView
				.findViewById(R.id.title_textview);
		TextView messageTextview = (TextView) dialogView
				.findViewById(R.id.message_textview);
		
		// Dismisses any dialog still open, so that only one details dialog is on screen.
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		
		// A translucent theme with no title bar, so the layout's own title bar is the only
		// heading.
		mCustomDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		mCustomDialog.setContentView(dialogView);

		mCustomDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false after the dismiss lets the back key event continue to normal
				// handling.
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
		// Only the buttons or the back key close the dialog; a touch outside it does not.
		mCustomDialog.setCanceledOnTouchOutside(false);

		titleTextview.setText(title);
		messageTextview.setText(message);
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
	 * Reloads the app list on every search instead of filtering the list already shown, then
	 * filters it by the search text that mSearchString held when the task was made.
	 */
	public class SearchTask extends AsyncTask<Void, Void, Boolean> {

		// Taken on the UI thread, so typing during the search can't change it.
		private final String searchString = mSearchString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
					progressBarCircular.setVisibility(View.VISIBLE);
				}
			}else{
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Reloads the list rather than reading mList, so each search also refreshes mList
				// for later use.
				isOtherApp = true;
				mList = AppUtils.getAppInfo(getActivity(),isOtherApp);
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
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(progressBarCircular != null){
					progressBarCircular.setVisibility(View.GONE);
					}
				}else{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
				}
			// Runs even when doInBackground failed; the list then shows whatever mSearchItemsList
			// held before.
			populateSearchContents();
		}
	}

	
	public class ActionBroadcastListener extends BroadcastReceiver
	  {
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	      // Only the theme action is registered for this receiver, so other actions do nothing.
	      if (intent.getAction().equals(AppConstants.UPDATE_BACKGROUND_THEME)) 
	      {
	    	  themeIndex = SettingsPreferences.getThemeIndex(getActivity());
	    	  // Recolours the share button and progress bar, then redraws the rows.
	    	  changeFab();
	    	  if (mAppAdapter != null) {
	    		  mAppAdapter.notifyDataSetChanged();
	    	  }
	      }
	    }
	  }

	@Override
	public void onDestroy() {
		
		// Matches the registrations made in initView; the null checks stop a second unregister
		// call.
		if(mActionBroadcastReceiver != null){
			getActivity().unregisterReceiver(mActionBroadcastReceiver);
			mActionBroadcastReceiver = null;
		}
		
		if(broadcastReceiver != null){
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		
		// Cancelling stops pending onPostExecute calls that would otherwise touch the views
		// cleared below.
		if (mInitLoadTask != null) {
			mInitLoadTask.cancel(true);
			mInitLoadTask = null;
		}

		if (mExport != null) {
			mExport.cancel(true);
			mExport = null;
		}

		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		
		// The selection is cleared before the list reference is dropped.
		mChooseList.clear();
		mChooseList = null;
		mListView = null;
		mList = null;
		mAppAdapter = null;
		mInitLoadTask = null;
		progressBarCircular = null;
		mFab = null;
		info = null;
		
		super.onDestroy();
	}
}
