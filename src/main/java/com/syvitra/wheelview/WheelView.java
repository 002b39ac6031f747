package com.syvitra.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A vertical wheel of the adapter's items, the selected one in the middle between two lines. A
 * drag or a fling settles on the nearest item, which is reported with the id given to setAdapter.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 7;
	private static final int SETTLE_DURATION = 300;

	private ArrayWheelAdapter<?> adapter;
	private int wheelId;
	private OnItemSelectedListener listener;
	private int currentItem;
	// How far the wheel has turned in px: item i is in the middle when offset is i * itemHeight.
	private int offset;
	private int itemHeight;
	private int lastY;
	private float textOffset;

	private Paint centerPaint = new Paint();
	private Paint outPaint = new Paint();
	private Paint dividerPaint = new Paint();
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		centerPaint.setAntiAlias(true);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(textSize);
		centerPaint.setColor(0xff2a2a2a);
		outPaint.setAntiAlias(true);
		outPaint.setTextAlign(Paint.Align.CENTER);
		outPaint.setTextSize(textSize * 0.8f);
		outPaint.setColor(0xffa8a8a8);
		dividerPaint.setColor(0xffd5d5d5);
		dividerPaint.setStrokeWidth(2);
		itemHeight = (int) (textSize * 2);
		FontMetrics fm = centerPaint.getFontMetrics();
		// Moves the baseline so that the text is centred on its row.
		textOffset = -(fm.ascent + fm.descent) / 2;

		scroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	/**
	 * id comes back in every onItemSelected, so one listener can serve several wheels.
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter, int id) {
		this.adapter = adapter;
		this.wheelId = id;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns the wheel to index at once, without telling the listener.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		currentItem = index;
		offset = index * itemHeight;
		invalidate();
	}

	private int maxOffset() {
		return (adapter.getItemsCount() - 1) * itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int centerY = getHeight() / 2;
		float x = getWidth() / 2f;
		int first = Math.max(0, offset / itemHeight - VISIBLE_ITEMS / 2 - 1);
		int last = Math.min(adapter.getItemsCount() - 1, offset / itemHeight + VISIBLE_ITEMS / 2 + 1);
		for (int i = first; i <= last; i++) {
			int y = centerY + i * itemHeight - offset;
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outPaint;
			canvas.drawText(String.valueOf(adapter.getItem(i)), x, y + textOffset, paint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = y;
			// Keeps a scrolling parent from taking the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up turns the wheel to later items.
			offset = Math.max(0, Math.min(maxOffset(), offset + lastY - y));
			lastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int target = offset;
			if (Math.abs(velocity) > minFlingVelocity) {
				// Only the end of the fling is used; the wheel then settles there on an item.
				scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
				target = scroller.getFinalY();
			}
			currentItem = Math.round((float) target / itemHeight);
			scroller.startScroll(0, offset, 0, currentItem * itemHeight - offset, SETTLE_DURATION);
			invalidate();
			if (listener != null) {
				listener.onItemSelected(currentItem, wheelId);
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			postInvalidateOnAnimation();
		}
	}
}
