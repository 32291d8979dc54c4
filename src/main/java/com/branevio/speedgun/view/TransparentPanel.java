/*
 * Draws a translucent dark rounded panel with a lighter rounded border behind the children of a
 * LinearLayout. dispatchDraw rebuilds the paints and the rectangle through init on the first draw
 * and whenever the measured size changes. It then paints the fill, then the border, and then the
 * children.
 */
package com.branevio.speedgun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {

	private static final int CORNER_RADIUS = 5;

	private Paint mInnerPaint, mBorderPaint;
	private RectF mDrawRect;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransparentPanel(Context context) {
		super(context);
	}

	private void init() {
		mInnerPaint = new Paint();
		mInnerPaint.setARGB(100, 0, 0, 0);
		mInnerPaint.setAntiAlias(true);

		mBorderPaint = new Paint();
		mBorderPaint.setARGB(160, 255, 255, 255);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3f);

		mDrawRect = new RectF();
		// The bottom edge is set CORNER_RADIUS below the measured height, so the rounded bottom
		// corners lie past the panel's lower edge.
		mDrawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight()+CORNER_RADIUS);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rect is built on the first draw and again whenever the panel's size has changed.
		if (mDrawRect == null || mDrawRect.right != getMeasuredWidth()
				|| mDrawRect.bottom != getMeasuredHeight() + CORNER_RADIUS) {
			init();
		}
		canvas.drawRoundRect(mDrawRect, CORNER_RADIUS, CORNER_RADIUS, mInnerPaint);
		canvas.drawRoundRect(mDrawRect, CORNER_RADIUS, CORNER_RADIUS, mBorderPaint);
		// The children are drawn last, so they appear on top of the fill and the border.
		super.dispatchDraw(canvas);
	}
}
