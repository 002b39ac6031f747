/*
 * Draws a sleep timeline. onDraw lays out a horizontal axis from the display size and labels its
 * ticks 20:00 through 08:00. It then draws one filled bar per SleepStatusObject, running from that
 * entry's action time to the next entry's. Callers pass data in through the public updateSeries,
 * which stores the list and the wake-up time and triggers a redraw. The layout fields (width,
 * height, xOffset, yOffset, canvas) are recomputed on every draw and are shared with the private
 * updateSeries(int).
 */
package com.syvitra.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.syvitra.entity.SleepStatusObject;

import java.util.ArrayList;

public class BarChartPanel extends View {
	public final int bad_level = 0;
	public final int severy_level = 16;
	public final int normal_level = 32;
	private int width;
	private int height;
	private int xOffset;
	private int yOffset;
	private Canvas canvas;
	Paint myPaint = new Paint();
	private long fall_time;
	private long wakeup_time;
	private ArrayList<SleepStatusObject> mlist;

	public BarChartPanel(Context context) {
		super(context);
	}

	public BarChartPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.canvas = canvas;
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		// The drawing area is the display height less 80. The baseline sits at height - yOffset +
		// 5, about halfway down, and bars run from y=100 down to it.
		height = display.getHeight() - 80;
		// Each tick is a third of the width left after 80px margins on both sides; on a 1080px
		// display that is (1080-160)*0.33 = 303 px per tick.
		xOffset = (int) ((width - 80 * 2) * 0.33);
		yOffset = (int) ((height) * 0.5);
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(2);
		// Five tick marks are drawn (j=0..4), but only the first four get labels below.
		for (int j = 0; j <= 4; j++)
			canvas.drawLine(xOffset * j + 80, height - yOffset + 5, xOffset * j
					+ 80, height - yOffset - 15, myPaint);

		canvas.drawLine(2, height - yOffset + 5, width - 2, height - yOffset
				+ 5, myPaint);

		int tsize = 35;

		myPaint.setTextSize(tsize);
		String index_name_1 = "20:00";

		String index_name_2 = "00:00";

		String index_name_3 = "04:00";

		String index_name_4 = "08:00";

		float index_1 = myPaint.measureText(index_name_1);
		float index_2 = myPaint.measureText(index_name_2);
		float index_3 = myPaint.measureText(index_name_3);
		float index_4 = myPaint.measureText(index_name_4);
		// Each label is centred on its tick by shifting it left by half its measured width.
		canvas.drawText(index_name_1, xOffset * 0 + 80 - (index_1 / 2f),
				height + 40 - yOffset, myPaint);
		canvas.drawText(index_name_2, xOffset * 1 + 80 - (index_2 / 2f),
				height + 40 - yOffset, myPaint);
		canvas.drawText(index_name_3, xOffset * 2 + 80 - (index_3 / 2f),
				height + 40 - yOffset, myPaint);
		canvas.drawText(index_name_4, xOffset * 3 + 80 - (index_4 / 2f),
				height + 40 - yOffset, myPaint);

		if (mlist == null)
			return;
		int len = mlist.size();

		// end_time is declared outside the loop, so the last entry, having no successor, reuses
		// the previous entry's clamped end.
		int end_time = 0;
		for (int m = 0; m < len; m++) {
			int start_time = mlist.get(m).getAction_time();
			if (m + 1 < len) {
				end_time = mlist.get(m + 1).getAction_time();
				// An entry ends where the next entry starts, cut off at the wake-up time.
				end_time = (int) (end_time > wakeup_time ? wakeup_time
						: end_time);
			}
			int type = mlist.get(m).getAction_type();
			if (type == 1) {
				myPaint.setColor(Color.rgb(195, 14, 46));
			} else if (type == 2) {
				myPaint.setColor(Color.rgb(195, 14, 46));
			} else if (type == 3) {
				myPaint.setColor(Color.rgb(195, 14, 46));
			} else {
				myPaint.setColor(Color.rgb(195, 14, 46));
			}
			// One tick spans 240 units between labels four hours apart, so the units act as
			// minutes and 1200 lines up with the 20:00 label. With xOffset 303, the scale is
			// 1.2625 px per unit, and a start of 1320 lands 120*1.2625 ≈ 151 px right of the left
			// margin.
			double index = (double) xOffset / 240.0d;
			float start_offset = (float) ((start_time - 1200) * index);
			// A bar is capped at 780 units (12*60+60) past its start.
			if (end_time > (start_time + 12 * 60 + 60))
				end_time = start_time + 12 * 60 + 60;
			float end_offset = (float) ((end_time - 1200) * index);
			if (canvas != null) {
				// Entries that start before the 20:00 origin get a negative offset and are not
				// drawn.
				if (start_offset >= 0 && end_offset > 0)
					canvas.drawRect(80f + start_offset, 100f, 80f + end_offset,
							height - yOffset + 5, myPaint);
			}
		}

	}

	private void updateSeries(int level) {
		switch (level) {
		case bad_level:
			canvas.drawRect((xOffset * 1 + 80) / 2, 100f, ((xOffset * 1 + 80)
					/ 2 + 40), height - yOffset + 5, myPaint);
			break;
		case severy_level:
			canvas.drawRect((xOffset * 3 + 80) / 2, 100f, ((xOffset * 3 + 80)
					/ 2 + 40), height - yOffset + 5, myPaint);
			break;
		case normal_level:
			canvas.drawRect((xOffset * 5 + 80) / 2, 100f, ((xOffset * 5 + 80)
					/ 2 + 40), height - yOffset + 5, myPaint);
			break;
		}
		invalidate();
	}

	public void updateSeries(ArrayList<SleepStatusObject> slist, long falltime,
			long wakeup_time) {
		// A null or empty list is ignored, and the previous data stays on screen.
		if ((slist != null) && (slist.size() > 0)) {
			this.fall_time = falltime;
			this.wakeup_time = wakeup_time;
			mlist = slist;
			invalidate();
		}
	}
}
