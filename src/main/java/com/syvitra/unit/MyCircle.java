/*
 * Draws the battery ring as a grey full circle with a green arc over it, running clockwise from 12
 * o'clock for 360 minus angle degrees; redraw stores angle and invalidates so that onDraw runs
 * again.
 */
package com.syvitra.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery ring: filled clockwise from the top, with the last angle degrees left empty (0 is a
 * full battery, 360 an empty one).
 */
public class MyCircle extends View {
	private int angle;

	private Paint emptyPaint = new Paint();
	private Paint fullPaint = new Paint();
	private RectF ring = new RectF();
	private float strokeWidth;

	public MyCircle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		strokeWidth = 10 * getResources().getDisplayMetrics().density;
		emptyPaint.setAntiAlias(true);
		emptyPaint.setStyle(Style.STROKE);
		emptyPaint.setStrokeWidth(strokeWidth);
		emptyPaint.setColor(0xffd5d5d5);
		fullPaint.setAntiAlias(true);
		fullPaint.setStyle(Style.STROKE);
		fullPaint.setStrokeWidth(strokeWidth);
		fullPaint.setColor(0xff4cd964);
	}

	public MyCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCircle(Context context) {
		this(context, null);
	}

	public void redraw(int angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is inset by the stroke width, so the half of the stroke that lies outside the
		// path still falls inside the view.
		float radius = Math.min(cx, cy) - strokeWidth;
		ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, emptyPaint);
		// Canvas angles run clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock; angle
		// 90 sweeps 270 degrees and ends at 9 o'clock.
		canvas.drawArc(ring, -90, 360 - angle, false, fullPaint);
	}
}
