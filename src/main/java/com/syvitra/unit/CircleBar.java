package com.syvitra.unit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The day's step ring: filled clockwise from the top to steps / maximum, with the steps written in
 * the middle. update animates the fill from where it was.
 */
public class CircleBar extends View {
	// The app's goal when none is stored.
	private int maxStepNumber = 7000;
	private int steps;
	// Share of the ring drawn filled, 0 to 1.
	private float fill;

	private Paint ringPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint textPaint = new Paint();
	private RectF ring = new RectF();
	private float strokeWidth;
	private ValueAnimator animator;

	public CircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		strokeWidth = 14 * density;
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(0x40ffffff);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.STROKE);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setColor(0xff2fb3f5);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(36 * density);
		textPaint.setColor(Color.WHITE);
		setClickable(true);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleBar(Context context) {
		this(context, null);
	}

	public void setMaxstepnumber(int max) {
		maxStepNumber = max;
	}

	/**
	 * Shows steps and fills the ring to steps / maximum (full at or above it) over time ms.
	 */
	public void update(int steps, int time) {
		this.steps = steps;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(fill, Math.min(1f, (float) steps / maxStepNumber));
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fill = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - strokeWidth;
		ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		canvas.drawArc(ring, -90, fill * 360, false, fillPaint);
		canvas.drawText(String.valueOf(steps), cx,
				cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
