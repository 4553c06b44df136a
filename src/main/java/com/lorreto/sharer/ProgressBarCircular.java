package com.lorreto.sharer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning ring shown while a list loads or an app is exported; setBackgroundColor gives the
 * ring its colour instead of filling the view.
 */
public class ProgressBarCircular extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	public ProgressBarCircular(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp, turned into pixels for the screen's density.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Overridden so the view keeps no background: the theme colour goes only into the ring's
	 * paint.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the whole stroke width keeps the stroke, which is drawn centred on the arc,
		// inside the view.
		float inset = mPaint.getStrokeWidth();
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// The start angle moves one degree every 3 ms, so a full turn takes 1080 ms; the 270
		// degree sweep leaves a quarter gap.
		canvas.drawArc(mBounds, (SystemClock.uptimeMillis() / 3) % 360, 270, false, mPaint);
		// Redraws about every 16 ms only while the view is visible.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(16);
		}
	}
}
