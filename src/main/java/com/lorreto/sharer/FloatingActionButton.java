package com.lorreto.sharer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The share button: its word comes from the layout, its icon from setDrawableIcon, and its
 * colour from setBackgroundColor.
 */
public class FloatingActionButton extends Button {

	/**
	 * Shows the icon before the text at its own size; passing null removes it.
	 */
	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableIcon(Drawable icon) {
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
