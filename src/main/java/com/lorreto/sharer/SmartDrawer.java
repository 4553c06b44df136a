package com.lorreto.sharer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The action drawer under a list row. animateOpen unfolds it; on a drawer that is already open
 * it folds it instead, so a second tap on the row closes it. animateClose folds it and leaves it
 * hidden.
 */
public class SmartDrawer extends LinearLayout {

	private static final int DURATION = 200;

	private boolean mOpened;

	public SmartDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A second call on an open drawer folds it, so the same tap toggles it.
	 */
	public void animateOpen() {
		if (mOpened) {
			animateClose();
			return;
		}
		mOpened = true;
		// Cancelling drops a fold that is still running; its end action does not run then, so it
		// cannot hide the drawer after it opens.
		animate().cancel();
		setVisibility(VISIBLE);
		setScaleY(0f);
		animate().scaleY(1f).setDuration(DURATION);
	}

	public void animateClose() {
		mOpened = false;
		animate().cancel();
		animate().scaleY(0f).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				// The scale is reset once the drawer is hidden, so it next shows at full height.
				setScaleY(1f);
			}
		});
	}
}
