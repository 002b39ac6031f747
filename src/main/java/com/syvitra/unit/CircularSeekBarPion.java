/*
 * Draws a grey ring with a blue arc and a white knob for a progress from 0 to 100, and turns
 * touches into progress. A progress p sweeps p * 3.6 degrees clockwise from the top, and the knob
 * sits at the end of the arc. A touch down or move takes its angle around the centre and rounds it
 * to a progress. setProgress then redraws and notifies the listener, whether the change came from
 * a touch or from code.
 */
package com.syvitra.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial for a progress from 0 to 100, clockwise from the top. A touch sets the progress at
 * the touched angle; every change is reported to the OnSeekChangeListener.
 */
public class CircularSeekBarPion extends View {
	/**
	 * Touch input only yields 0 to 100, while setProgress stores any int it is given.
	 */
	private int progress;
	private OnSeekChangeListener listener;

	private Paint ringPaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint pointerPaint = new Paint();
	private RectF ring = new RectF();
	private float strokeWidth;

	public CircularSeekBarPion(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A 12 dp stroke converted to pixels; onDraw insets the ring radius by this width.
		strokeWidth = 12 * getResources().getDisplayMetrics().density;
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(0xffd5d5d5);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(0xff2fb3f5);
		pointerPaint.setAntiAlias(true);
		pointerPaint.setColor(Color.WHITE);
	}

	public CircularSeekBarPion(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularSeekBarPion(Context context) {
		this(context, null);
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
		if (listener != null) {
			listener.onProgressChange(this, progress);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces a square of the smaller measured side so the ring is drawn as a circle.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by a full stroke width, though the stroke reaches only half a width outward; the
		// knob, 0.6 of a width in radius, fits inside this margin.
		float radius = Math.min(cx, cy) - strokeWidth;
		ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		float sweep = progress * 360f / 100;
		canvas.drawArc(ring, -90, sweep, false, progressPaint);
		// Canvas angles start at 3 o'clock, so 90 is subtracted; for example, progress 25 gives a
		// sweep of 90 and an angle of 0, which puts the knob at the right.
		double angle = Math.toRadians(sweep - 90);
		canvas.drawCircle((float) (cx + radius * Math.cos(angle)),
				(float) (cy + radius * Math.sin(angle)), strokeWidth * 0.6f, pointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The angle of the touch around the centre, clockwise from the top, in 0..360.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
					getHeight() / 2f - event.getY()));
			if (angle < 0) {
				angle += 360;
			}
			// Degrees to progress: 90 degrees gives 25, and angles of 358.2 or more round to 100
			// rather than wrapping to 0.
			int touched = (int) Math.round(angle * 100 / 360);
			// Skipping equal values means a drag notifies the listener only when the progress
			// actually changes.
			if (touched != progress) {
				setProgress(touched);
			}
			// Returning true on ACTION_DOWN keeps the following move events coming to this view.
			return true;
		}
		// Other actions, such as ACTION_UP, get View's default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Told each time the progress changes, by touch or by setProgress.
	 */
	public interface OnSeekChangeListener {

		/**
		 * Receives the value exactly as set, including values outside 0 to 100 passed to
		 * setProgress.
		 */
		void onProgressChange(CircularSeekBarPion view, int newProgress);
	}
}
