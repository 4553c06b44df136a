package com.lorreto.sharer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lorreto.sharer.R;
import com.lorreto.sharer.SmartDrawer;
import com.lorreto.sharer.model.App;
import com.lorreto.sharer.util.AppConstants;
import com.lorreto.sharer.util.SettingsPreferences;

import java.util.ArrayList;

/**
 * @Code: An Adapter ({@link OtherAppAdapter}) to load provide array adapter to
 *        listview. ViewHoder ViewHolder.
 */
public final class OtherAppAdapter extends BaseAdapter {

	/**
	 * This is the per-row adapter for the other-apps list. Each row has a drawer with export,
	 * open, detail and uninstall actions.
	 */
	private LayoutInflater inflater;
	private ArrayList<App> items;
	/**
	 * -1 means no row is selected. This adapter only stores the value and never reads it.
	 */
	private int mCurrentSelectedPosition = -1;// Selected Position
	private DrawerButtonClickListener mClickListener;
	private Context mContext;

	public OtherAppAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one every time.
		inflater = LayoutInflater.from(context);
		items = new ArrayList<App>();
		mContext = context;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {

		ViewHolder viewholder;

		// Rows are reused, so populateFrom must set every view state and listener again for each
		// position.
		if (convertView == null) {// check if the view already exists if so, no
									// need to inflate and findViewById again!

			// Inflate the layout.
			convertView = inflater.inflate(R.layout.other_app_item, null);

			// Create a new ViewHoder object to cache view and set as tag for
			// current view
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);

		} else {

			// Skip all the expensive inflation/findViewById and just repopulate
			// our member field with the current data model.
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Populate the text in the viewholder with the text specific to the
		// current item
		// responsible for populating the view with the correct contents of the
		// current item
		final App info = getItem(position);
		// populateFrom also resets the drawer flag on the item, so a call to getView can change
		// the model.
		viewholder.populateFrom(info, position);

		return convertView;
	}

	/**
	 * An View holder that sets up the view for this Adapter to use. We are able
	 * to "cache" the just plain findViewById results in "field" variables. That
	 * way we don't need to call it again and again.
	 * 
	 */
	public class ViewHolder {

		private TextView appName, appSize;

		private ImageView appIcon, checkbox_icon;

		private RelativeLayout export_parent_view, open_parent_view,
				detail_parent_view, unistall_parent_view;

		private SmartDrawer smartDrawer;

		public ViewHolder(View view) {
			appName = (TextView) view.findViewById(R.id.appName);
			appSize = (TextView) view.findViewById(R.id.appSize);
			appIcon = (ImageView) view.findViewById(R.id.appIcon);
			checkbox_icon = (ImageView) view.findViewById(R.id.checkbox_icon);
			export_parent_view = (RelativeLayout) view
					.findViewById(R.id.export_parent_view);
			open_parent_view = (RelativeLayout) view
					.findViewById(R.id.open_parent_view);
			detail_parent_view = (RelativeLayout) view
					.findViewById(R.id.detail_parent_view);
			unistall_parent_view = (RelativeLayout) view
					.findViewById(R.id.unistall_parent_view);
			smartDrawer = (SmartDrawer) view
					.findViewById(R.id.other_item_drawer);
		}

		/*
		 * Set info for current position
		 */
		private void populateFrom(final App info, final int position) {

			appName.setText(info.getName());
			// getSize is passed straight to setText. This builds if it returns text or a resource
			// id, and a resource id must exist.
			appSize.setText(info.getSize());
			appIcon.setImageDrawable(info.getIcon());

			// The theme index is read again for each row, so a theme change shows on the next
			// redraw.
			drawerTheme(smartDrawer, SettingsPreferences.getThemeIndex(mContext));

			// For drawer opening animation only if drawer icon is clicked
			if (info.isDrawerClicked()) {
				info.setDrawerClicked(false);
				smartDrawer.setVisibility(View.VISIBLE);
				smartDrawer.animateOpen();
			} else {
				// This branch runs for every bind without the flag, so it also closes any drawer
				// left open on a reused row.
				smartDrawer.animateClose();
				smartDrawer.setVisibility(View.GONE);
			}

			// For checkbox icon bg change
			if (info.isChecked()) {
				checkbox_icon
						.setBackgroundResource(R.drawable.ic_check_box_selected);
			} else {
				checkbox_icon
						.setBackgroundResource(R.drawable.ic_check_box_normal);
			}

			// The listener holds this bind's position and item. It is replaced on each bind so a
			// reused row never acts on an old item.
			checkbox_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Without a listener, taps do nothing and the flash does not play.
					if (mClickListener != null) {
						mClickListener.onCheckBoxIconClick(position, info);
						// Clearing the flag keeps the drawer from opening on the next redraw after
						// a checkbox tap.
						info.setDrawerClicked(false);

						YoYo.with(Techniques.Flash).duration(700).delay(100)
								.playOn(view.findViewById(R.id.checkbox_icon));
					}

				}
			});

			export_parent_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mClickListener != null) {
						mClickListener.onExportIconClick(position, info);
						// The drawer closes only after the listener has run.
						dismissSmartDrawer(v);
					}
				}
			});

			open_parent_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mClickListener != null) {
						mClickListener.onOpenIconClick(position, info);
						dismissSmartDrawer(v);
					}
				}
			});

			detail_parent_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mClickListener != null) {
						mClickListener.onDetailIconClick(position, info);
						dismissSmartDrawer(v);
					}
				}
			});

			unistall_parent_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mClickListener != null) {
						mClickListener.onUninstallIconClick(position, info);
						dismissSmartDrawer(v);
					}
				}
			});

		}
	}

	/**
	 * Return the selected position
	 * 
	 * @return
	 */
	public int getSelectedPosition() {
		return mCurrentSelectedPosition;
	}

	/**
	 * Set the selected position.
	 * 
	 * @param position
	 */
	public void setCurrentSelectedPosition(int position) {

		mCurrentSelectedPosition = position;
	}

	/**
	 * Return count of items to display.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return items.size();
	}

	/**
	 * Return current item.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public App getItem(int position) {
		// Throws for a position outside the list. The list view only asks for positions below
		// getCount.
		return items.get(position);
	}

	/**
	 * Return current item id.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across list changes.
		return position;
	}

	public void setList(ArrayList<App> items) {
		// The given list is kept, not copied, so later changes to it show here only after another
		// notify.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The view's grandparent must be the SmartDrawer, or the cast fails.
	 */
	public void dismissSmartDrawer(final View v) {

		// The 200 ms delay lets the tap register before the drawer closes.
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				SmartDrawer smartDrawer = (SmartDrawer) v
						.getParent().getParent();
				smartDrawer.animateClose();

			}
		}, 200);

	}

	public interface DrawerButtonClickListener {
		public void onOpenIconClick(int position, App info);

		public void onExportIconClick(int position, App info);

		public void onUninstallIconClick(int position, App info);

		public void onDetailIconClick(int position, App info);

		public void onCheckBoxIconClick(int position, App info);
	}

	public void setOnDrawerIconListener(DrawerButtonClickListener listener) {

		mClickListener = listener;
	}

	/**
	 * Theme indexes 0 to 3 match the splash colours. Any other index leaves the drawer colour as
	 * it was, including a colour left by a reused row.
	 */
	private void drawerTheme(SmartDrawer smartDrawer, int themeIndex) {

		switch (themeIndex) {

		case AppConstants.DEFAULT_COLOR:
			smartDrawer.setBackgroundColor(mContext.getResources().getColor(
					R.color.material_deep_teal_500));
			break;
		case AppConstants.RED:
			smartDrawer.setBackgroundColor(mContext.getResources().getColor(
					R.color.red));
			break;
		case AppConstants.BLUE:
			smartDrawer.setBackgroundColor(mContext.getResources().getColor(
					R.color.blue));
			break;
		case AppConstants.GREY:
			smartDrawer.setBackgroundColor(mContext.getResources().getColor(
					R.color.material_blue_grey_800));
			break;

		}
	}

}
