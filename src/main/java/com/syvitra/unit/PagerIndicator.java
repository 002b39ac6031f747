/*
 * Draws a centred row of mCount outlined circles, with a filled circle over them that slides as
 * setPosition reports the current page and the fraction of the way to the next. setCount does not
 * redraw; the new count takes effect on the next draw.
 */
package com.syvitra.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class PagerIndicator extends View {
	private int mCount;

	private int mSpace = 40;
	private int mRadius = 8;
	private Paint mPaint = new Paint();

	private int mWidth;
	private int mHeight;

	private int mPosition;
	private float mOffset;

	public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(4);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public void setCount(int count) {
		mCount = count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measured size is cached here so onDraw can centre the row.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// start is the row's left edge: half the view width minus half the row width
		// (count*2*radius plus count-1 spaces). With 3 dots, radius 8, space 40 and width 200, it
		// is 100 - (24 + 40) = 36.
		int start = (int) (mWidth / 2 - (mCount * mRadius + mSpace
				* (mCount - 1f) / 2f));

		for (int i = 0; i < mCount; i++) {
			mPaint.setStyle(Style.STROKE);
			canvas.drawCircle(mRadius + start + (mSpace + 2 * mRadius) * i,
					mHeight / 2, mRadius, mPaint);
		}

		mPaint.setStyle(Style.FILL);
		// The filled dot sits at fractional index position + offset, so an offset of 0.5 puts it
		// halfway between two outlines.
		canvas.drawCircle(mRadius + start + (mPosition + mOffset)
				* (mSpace + 2 * mRadius), mHeight / 2, mRadius, mPaint);
	}

	public void setPosition(int position, float offset) {
		this.mPosition = position;
		this.mOffset = offset;
		invalidate();
	}

}
