/*
 * Plots step counts as a line chart in one of three modes chosen by redrawLine: hours of today (12
 * columns labelled 0 to 24), the last 7 days, or the last 10 days, with each day labelled by its
 * day of month. onDraw recomputes the layout from the display size and draws the axes, dashed
 * horizontal grid lines and a y scale in thousands of steps topped by the largest value. It then
 * plots each point with positive steps as a dot joined to the previous one. The list given to
 * redrawLine is kept by reference and sorted in place while drawing: first by steps descending to
 * find the maximum, then by hour or by day_key.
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

import com.alravia.watch.R;
import com.syvitra.db.entity.SportEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LineChartView extends View {
	public static final int today_type = 16;
	public static final int week_type = 32;
	public static final int tenDay_type = 48;
	private String[] weekDays;
	private int width;
	private int height;
	private ArrayList<SportPoint> mlist;
	public final int margin_left = 80;
	public final int margin_right = 30;
	public final int margin_Y = 60;
	public int margin_top = 50;
	int max_steps = 0;
	private int yMarks = 5;
	private int xOffset;
	private int yOffset;
	/**
	 * Holds today_type, week_type or tenDay_type; any other value leaves xOffset at its previous
	 * value.
	 */
	private int data_type = today_type;
	private ArrayList<SportPoint> pointList = new ArrayList<SportPoint>();
	private SportEntity sport;
	private Context mcontext;
	Paint myPaint = new Paint();;
	Paint cPaint = new Paint();

	public LineChartView(Context context) {
		super(context);
		mcontext = context;
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		weekDays = context.getResources().getStringArray(R.array.days);
	}

	@Override
	public void onDraw(Canvas canvas) {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight() - 80;
		if (data_type == today_type) {
			// The plot width (width minus both margins) is split into 12, 7 or 10 columns, and the
			// tick for column n sits at xOffset*n + margin_left.
			xOffset = (width - margin_left - margin_right) / 12;
		} else if (data_type == week_type) {
			xOffset = (width - margin_left - margin_right) / 7;
		} else if (data_type == tenDay_type) {
			xOffset = (width - margin_left - margin_right) / 10;
		}
		// The x axis sits 60% of the area up from the bottom, at y = height - yOffset + 5, and the
		// 40% above it holds the plot.
		yOffset = (int) ((height) * 0.6);
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(2);
		cPaint.setColor(Color.WHITE);
		cPaint.setTextSize(28);
		cPaint.setStrokeWidth(5);

		int xIndex;
		Calendar rightNow = Calendar.getInstance();
		int currentDay = rightNow.get(Calendar.DAY_OF_MONTH);
		// xIndex splits the plot into 24 segments, used to draw each grid line as dashes.
		xIndex = (width - margin_left - margin_right) / 24;

		canvas.drawLine(margin_left, height - yOffset + 5, width - 2, height
				- yOffset + 5, myPaint);
		canvas.drawLine(margin_left, height - yOffset + 5, margin_left, 5,
				myPaint);

		if (data_type == today_type) {
			// Thirteen ticks labelled 0, 2, ... 24, so each column covers two hours.
			for (int h = 0; h < 13; h++) {
				float size = cPaint.measureText(String.valueOf(h * 2));
				canvas.drawLine(xOffset * h + margin_left, height - yOffset
						+ 5, xOffset * h + margin_left, height - yOffset - 5,
						myPaint);
				canvas.drawText(String.valueOf(h * 2), xOffset * h
						+ margin_left - size / 2f, height + 35 - yOffset,
						cPaint);
			}
		} else if (data_type == week_type) {
			int w = 0;
			// h runs from -6 (six days ago) to 0 (today). Ticks start at column 1, so the last one
			// lands at the right edge, width - margin_right.
			for (int h = -6; h <= 0; h++) {
				String day = getCurDate(h);
				float size = cPaint.measureText(day);
				canvas.drawLine(xOffset * (w + 1) + margin_left, height
						- yOffset + 5, xOffset * (w + 1) + margin_left, height
						- yOffset - 5, myPaint);
				canvas.drawText(day, xOffset * (w + 1)
						+ margin_left - size / 2f, height + 35 - yOffset - 5,
						cPaint);
				w++;
			}
		} else if (data_type == tenDay_type) {
			int t = 0;
			for (int h = -9; h <= 0; h++) {
				String day = getCurDate(h);
				float size = cPaint.measureText(day);
				canvas.drawLine(xOffset * (t + 1) + margin_left, height
						- yOffset + 5, xOffset * (t + 1) + margin_left, height
						- yOffset - 5, myPaint);
				canvas.drawText(day, xOffset * (t + 1)
						+ margin_left - size / 2f, height + 35 - yOffset,
						cPaint);
				t++;
			}
		}

		int yIndex;
		// margin_top is three quarters of one fifth of the plot height, and yIndex divides the
		// rest into yMarks bands. The top grid line, at 5*yIndex, therefore sits at about YLength,
		// which is where the maximum value is plotted.
		margin_top = (int) ((height * 0.4 / yMarks) * 0.75);
		yIndex = (int) ((height * 0.4 - margin_top) / yMarks);

		if (mlist != null) {
			if (mlist.size() > 0) {
				// Sorting by steps descending puts the largest first, and the scale is floored at
				// 500, so max_steps is at least 500 whenever points are plotted below. With no
				// data, max_steps keeps its previous value, which is 0 at first.
				Collections.sort(mlist, comparator);
				max_steps = mlist.get(0).getSteps() <= 500 ? 500 : mlist.get(0)
						.getSteps();
			}
		}

		for (int marks = yMarks; marks > 0; marks--) {
			// Each grid line is drawn as 24 dashes, each starting 5px after its segment start to
			// leave a gap.
			for (int j = 0; j < 24; j++)
				canvas.drawLine(xIndex * j + margin_left + 5, height - yOffset
						- yIndex * marks, (j + 1) * xIndex + margin_left,
						height - yOffset - yIndex * marks, myPaint);

			// The label is in thousands, with integer division first. For max_steps 8000, the top
			// line gets 8000/5*5 = 8000, then /10 = 800, then /100.0 = 8.0; the lowest line gets
			// 1600/10 = 160, giving 1.6.
			canvas.drawText(
					String.valueOf((double) Math.round(max_steps / 5 * marks
							/ 10) / 100), 20, height - yOffset - yIndex * marks,
					cPaint);
		}
		String km = mcontext.getResources().getString(R.string.thousand_step);
		float kmsize = cPaint.measureText(km);
		// The unit label sits above the top grid line, about 5.6 bands above the axis,
		// right-aligned to the y axis.
		canvas.drawText(km, margin_left - kmsize - 2, height - yOffset - yIndex
				* 6 + yIndex * 2 / 5, cPaint);

		int YLength = (int) (height * 0.4 - margin_top);
		int maxOffset = 1;

		if ((max_steps / YLength) > 0)
			maxOffset = max_steps / YLength;
		if (mlist == null)
			return;
		if (mlist.size() <= 0)
			return;
		int len = mlist.size();

		// Daily points are joined in hour order; multi-day points are sorted by day_key, largest
		// first.
		if (data_type == today_type)
			Collections.sort(mlist, AscComparator);
		else {
			Collections.sort(mlist, IndexComparator);

		}

		// Each mode keeps its last plotted point and a count of points drawn, so a joining segment
		// is drawn only from the second plotted point on.
		int todayStopX = 0;
		int todatStopY = 0;
		int todayTemp = 0;
		int weekStopX = 0;
		int weekStopY = 0;
		int weekTemp = 0;
		int tenStopX = 0;
		int tenStopY = 0;
		int tenTemp = 0;
		for (int p = 0; p < len; p++) {
			int h = mlist.get(p).getAction_time();
			int pre_steps = mlist.get(p).getSteps();

			if (data_type == today_type) {
				if (pre_steps > 0) {
					// action_time is read as an hour and halved with integer division, so hours 4
					// and 5 both fall on the tick labelled 4.
					int startX = xOffset * (h / 2) + margin_left;
					// The rise above the axis is YLength scaled by steps/max_steps, multiplying
					// before dividing to keep integer precision. It is subtracted because y grows
					// downward.
					int startY = height - yOffset + 5 - YLength * pre_steps
							/ max_steps;
					canvas.drawCircle(startX, startY, 5, myPaint);
					if (todayTemp > 0)
						canvas.drawLine(todayStopX, todatStopY, startX,
								startY, myPaint);
					todayStopX = startX;
					todatStopY = startY;
					todayTemp++;
				}
			} else {
				int day_index = mlist.get(p).getDay_key();
				// In the multi-day modes, a list with a single point draws nothing.
				if (len <= 1)
					return;
				if ((data_type == tenDay_type) && pre_steps > 0) {
					// day_key 0 lands on the first tick, labelled with the oldest day, and day_key
					// 9 on today's tick.
					int startX = xOffset * (day_index + 1) + margin_left;
					int startY = height - yOffset + 5 - YLength * pre_steps
							/ max_steps;
					canvas.drawCircle(startX, startY, 5, myPaint);
					if (tenTemp > 0)
						canvas.drawLine(tenStopX, tenStopY, startX, startY,
								myPaint);
					tenStopX = startX;
					tenStopY = startY;
					tenTemp++;
				}
				if ((data_type == week_type) && pre_steps > 0) {
					int startX = xOffset * (day_index + 1) + margin_left;
					int startY = height - yOffset + 5 - YLength * pre_steps
							/ max_steps;
					canvas.drawCircle(startX, startY, 5, myPaint);
					if (weekTemp > 0)
						canvas.drawLine(weekStopX, weekStopY, startX, startY,
								myPaint);
					weekStopX = startX;
					weekStopY = startY;
					weekTemp++;
				}
			}

		}
	}

	/**
	 * Returns the two-digit day of month index_day days from today. Setting DAY_OF_MONTH to, for
	 * example, 3 + (-6) = -3 relies on the default lenient Calendar rolling back into the previous
	 * month.
	 */
	private static String getCurDate(int index_day) {
		// Get the Calendar object
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Get current day
		int today = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.set(Calendar.DAY_OF_MONTH, today + index_day);
		Date dt = calendar.getTime();

		DateFormat ft = new SimpleDateFormat("dd");
		return ft.format(dt);

	}

	/**
	 * slist is stored, not copied, so drawing reorders the caller's list. A null or empty list
	 * draws only the axes and grid.
	 */
	public void redrawLine(ArrayList<SportPoint> slist, int dt) {
		mlist = slist;
		data_type = dt;
		invalidate();
	}

	/**
	 * Orders by steps, largest first.
	 */
	Comparator<SportPoint> comparator = new Comparator<SportPoint>() {
		@Override
		public int compare(SportPoint pre, SportPoint next) {
			return next.getSteps() > pre.getSteps() ? 1 : next.getSteps() == pre
					.getSteps() ? 0 : -1;
		}
	};
	/**
	 * Orders by action_time, smallest first.
	 */
	Comparator<SportPoint> AscComparator = new Comparator<SportPoint>() {
		@Override
		public int compare(SportPoint pre, SportPoint next) {
			return next.getAction_time() < pre.getAction_time() ? 1 : next
					.getAction_time() == pre.getAction_time() ? 0 : -1;
		}
	};
	/**
	 * Orders by day_key, largest first.
	 */
	Comparator<SportPoint> IndexComparator = new Comparator<SportPoint>() {
		@Override
		public int compare(SportPoint pre, SportPoint next) {
			return next.getDay_key() > pre.getDay_key() ? 1 : next.getDay_key() == pre
					.getDay_key() ? 0 : -1;
		}
	};

	/**
	 * Converts pixels to density-independent units, adding 0.5 before truncating to round. For
	 * example, 48px at density 3 gives 16 + 0.5 = 16.5, which truncates to 16.
	 */
	public int px2dip(float pxValue) {
		float scale = mcontext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
