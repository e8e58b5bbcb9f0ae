/*
 * Draws everything in onDraw from the view size and mProgress; setProgress only stores the value
 * and asks for a redraw.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it that grows clockwise from the top with the progress (0 to 100).
 */
public class RoundProgressBar extends View {
	private static final int STROKE = ScreenUtility.dip2px(3);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Not clamped: above 100 the arc covers the whole ring, and a negative value sweeps the other
	 * way.
	 */
	private int mProgress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(STROKE);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the oval's edge, so shrinking by one stroke keeps the ring
		// inside the padding. Example: 100x80 content gives a circle of 80 - STROKE, centred
		// across the width.
		float size = Math.min(width, height) - STROKE;
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		mOval.set(left, top, left + size, top + size);
		mPaint.setColor(Color.GRAY);
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(Color.WHITE);
		// -90 degrees is the top; progress 25 sweeps 90 degrees, to the right side.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
