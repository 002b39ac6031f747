/*
 * Shows step totals and a line chart for today, the last 7 days or the last 10 days. Each view
 * reloads splist from SmaDao. parseSport then folds the records into fixed buckets in pointliList,
 * sets data_type, zeroes the running totals and posts draw_msg. The handler redraws the chart and
 * sums calories, steps and distance from splist into the text views. The handler is built in
 * onCreate, before onResume makes the first parseSport call through getTodayData.
 */
package com.syvitra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.unit.LineChartView;
import com.syvitra.unit.SportPoint;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SportDetailActivity extends BaseActivity {

	private Button week_btn, today_btn, tenDay_btn;
	private ImageButton back_btn;
	private TextView distance, steps, carlories, aim_num;
	private LineChartView linechat;
	int screenWidth; // 屏幕的宽度和高度
	int screenHeight;
	private String start_date, end_date, todayString;
	private Handler handler;
	private SmaDao dao;
	/**
	 * Message code for a redraw; data_type holds 16, 32 or 48 so redrawLine knows whether the
	 * points are today's, weekly or ten-day.
	 */
	private final int draw_msg = 16;
	private int data_type = draw_msg;
	/**
	 * Running totals: parseSport zeroes them, and the handler adds every record in splist.
	 */
	private float carlor_num, step_num, dis_num;
	private int aim_total;
	ArrayList<SportEntity> pointList = new ArrayList<SportEntity>();
	private ArrayList<SportPoint> pointliList = new ArrayList<SportPoint>();
	/**
	 * Records for the view on screen; replaced on each button press and totalled by the handler.
	 */
	ArrayList<SportEntity> splist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sport_detail_layout);
	
		initUI();
		
		dao = new SmaDao(this);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case draw_msg:
					// Totals are summed here, after parseSport zeroed them, so each redraw counts
					// the records in splist once.
					linechat.redrawLine(pointliList, data_type);
					for (SportEntity m : splist) {
						carlor_num = carlor_num + m.getCalorie();
						step_num = step_num + m.getSteps();
						dis_num = dis_num + m.getDistance();
					}
					// The distance total is divided by 1000 and shown in km when getUnit() is 1,
					// else in miles via 1.609: 5230 shows as 5.23 km or 3.25 mi.
					DecimalFormat fnum = new DecimalFormat("##0.00");
					if (application.getUnit() == 1) {
						distance.setText(fnum.format(dis_num / 1000f)
								+ " " + getResources().getString(R.string.distance_unit));
					} else {
						distance.setText(fnum
								.format(convertToMile(dis_num / 1000f))
								+ " " + getResources().getString(R.string.distance_mile));
					}
					steps.setText(String.valueOf(step_num) + " " + getResources().getString(R.string.step_unit));
					// The calorie total is divided by 1000 before display, so 84500 shows as 84.5.
					carlories.setText(String.valueOf(carlor_num / 1000f) + " " + getResources().getString(R.string.caloire_unit));

					break;
				default:
					break;
				}
			}
		};

	}

	private void initUI() {

		linechat = (LineChartView) findViewById(R.id.linechat);
		
		DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率
        this.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取宽度和高度
        screenWidth = dm.widthPixels;
        screenHeight= dm.heightPixels;
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		distance = (TextView) findViewById(R.id.distance);
		steps = (TextView) findViewById(R.id.steps);
		carlories = (TextView) findViewById(R.id.calories);
		aim_num = (TextView) findViewById(R.id.aim_value);
		today_btn = (Button) findViewById(R.id.today_btn);
		week_btn = (Button) findViewById(R.id.week_btn);
		tenDay_btn = (Button) findViewById(R.id.ten_day_btn);
		today_btn.setOnClickListener(this);
		week_btn.setOnClickListener(this);
		tenDay_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTodayData();
		// The goal comes from the launching intent's "aim_num" extra, 2000 when absent.
		aim_total = getIntent().getIntExtra("aim_num", 2000);
		aim_num.setText(String.valueOf(aim_total));
	}

	/**
	 * Orders records by steps, largest first: it returns 1 when next has more steps than pre.
	 */
	Comparator<SportEntity> comparator = new Comparator<SportEntity>() {

		@Override
		public int compare(SportEntity pre, SportEntity next) {

			return (next.getSteps() > pre.getSteps() ? 1
					: (next.getSteps() == pre.getSteps() ? 0 : -1));

		}
	};

	/**
	 * Orders records by their yyyy-MM-dd countDate, newest first; if either date fails to parse,
	 * the pair compares as -1.
	 */
	Comparator<SportEntity> Daycomparator = new Comparator<SportEntity>() {

		@Override
		public int compare(SportEntity pre, SportEntity next) {

			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date dt_1 = df.parse(next.getCountDate());
				Date dt_2 = df.parse(pre.getCountDate());
				if (dt_1.getTime() > dt_2.getTime()) {
					return 1;
				} else if (dt_1.getTime() == dt_2.getTime()) {
					return 0;
				} else {
					return -1;
				}
			} catch (Exception e) {
			}

			return -1;

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.editCurActivity("");
	}

	/**
	 * Returns the date index_day days before today as yyyy-MM-dd. Calendar is lenient by default,
	 * so a day below 1 rolls into the previous month: on the 3rd, index 6 sets day -3, which lands
	 * six days earlier in the previous month.
	 */
	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day - index_day);
		Date dt = calendar.getTime();
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		return ft.format(dt);

	}

	private void getTodayData() {
		initSelectItem(1);
		todayString = getCurDate(0);
		splist = dao.getTodaySportListData(todayString);
		parseSport(draw_msg);
	}

	private void parseSport(int sportType) {
		pointliList.clear();
		if (sportType == draw_msg) { // parse today

			Collections.sort(splist, comparator);// sort by steps
			// Twelve buckets of eight offsets each. Offsets up to 8, including 0 and negatives, go
			// to bucket 0, offsets 9-16 go to bucket 1, and so on up to 89-96; offsets above 96
			// are dropped. For example, offset 20 lands in bucket 2.
			int[] points = new int[12];
			for (SportEntity s : splist) {
				int offset = s.getOffSet();
				int steps = s.getSteps();
				if (offset <= 8) {
					points[0] = points[0] + steps;
				} else if (offset <= 16 && offset > 8) {
					points[1] = points[1] + steps;
				} else if (offset <= 24 && offset > 16) {
					points[2] = points[2] + steps;
				} else if (offset <= 32 && offset > 24) {
					points[3] = points[3] + steps;
				} else if (offset <= 40 && offset > 32) {
					points[4] = points[4] + steps;
				} else if (offset <= 48 && offset > 40) {
					points[5] = points[5] + steps;
				} else if (offset <= 56 && offset > 48) {
					points[6] = points[6] + steps;
				} else if (offset <= 64 && offset > 56) {
					points[7] = points[7] + steps;
				} else if (offset <= 72 && offset > 64) {
					points[8] = points[8] + steps;
				} else if (offset <= 80 && offset > 72) {
					points[9] = points[9] + steps;
				} else if (offset <= 88 && offset > 80) {
					points[10] = points[10] + steps;
				} else if (offset <= 96 && offset > 88) {
					points[11] = points[11] + steps;
				}

			}

			for (int i = 0; i < points.length; i++) {
				SportPoint point = new SportPoint();
				// Bucket i is labelled (i + 1) * 2, so bucket 2 gets 6.
				point.setAction_time((i + 1) * 2); // two-hour buckets
				point.setSteps(points[i]);
				pointliList.add(point);
			}
			data_type = draw_msg;
		} else if (sportType == draw_msg + 16) {// last 7 days data
			// Index 6 holds today and index 0 six days ago, so a record 2 days old goes to
			// points[4]. Records outside 0-6 days are dropped.
			int[] points = new int[7];
			Collections.sort(splist, Daycomparator);
			for (SportEntity s : splist) {
				String countDate = s.getCountDate();
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					java.util.Date d1 = df.parse(todayString);
					java.util.Date d2 = df.parse(countDate);
					// Whole days between today and the record date, rounded, since a DST change
					// makes the gap an hour shorter or longer.
					int days = (int) Math.round((d1.getTime() - d2.getTime()) / (1000 * 3600 * 24d));
					int steps = s.getSteps();
					if (days == 6) {
						points[0] = points[0] + steps;
					} else if (days == 5) {
						points[1] = points[1] + steps;
					} else if (days == 4) {
						points[2] = points[2] + steps;
					} else if (days == 3) {
						points[3] = points[3] + steps;
					} else if (days == 2) {
						points[4] = points[4] + steps;
					} else if (days == 1) {
						points[5] = points[5] + steps;
					} else if (days == 0) {
						points[6] = points[6] + steps;
					}

				} catch (Exception e) {
					// A record whose date fails to parse is logged and skipped, and the remaining
					// records are still bucketed.
					e.printStackTrace();
				}
			}
			for (int i = 0; i < points.length; i++) {
				SportPoint point = new SportPoint();
				point.setDay_key(i);
				point.setSteps(points[i]);
				pointliList.add(point);
			}
			data_type = draw_msg + 16;
		} else if (sportType == draw_msg + 32) {// last 10 days data
			// Same scheme over ten days: index 9 holds today and index 0 nine days ago.
			int[] points = new int[10];
			Collections.sort(splist, Daycomparator);
			for (SportEntity s : splist) {
				String countDate = s.getCountDate();
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					java.util.Date d1 = df.parse(todayString);
					java.util.Date d2 = df.parse(countDate);
					int days = (int) Math.round((d1.getTime() - d2.getTime()) / (1000 * 3600 * 24d));
					int steps = s.getSteps();
					if (days == 9) {
						points[0] = points[0] + steps;
					} else if (days == 8) {
						points[1] = points[1] + steps;
					} else if (days == 7) {
						points[2] = points[2] + steps;
					} else if (days == 6) {
						points[3] = points[3] + steps;
					} else if (days == 5) {
						points[4] = points[4] + steps;
					} else if (days == 4) {
						points[5] = points[5] + steps;
					} else if (days == 3) {
						points[6] = points[6] + steps;
					} else if (days == 2) {
						points[7] = points[7] + steps;
					} else if (days == 1) {
						points[8] = points[8] + steps;
					} else if (days == 0) {
						points[9] = points[9] + steps;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < points.length; i++) {
				SportPoint point = new SportPoint();
				point.setDay_key(i);
				point.setSteps(points[i]);
				pointliList.add(point);
			}
			data_type = draw_msg + 32;
		}
		// Zeroed here and summed by the handler, so switching views never carries over the
		// previous view's totals.
		carlor_num = 0;
		step_num = 0;
		dis_num = 0;
		handler.sendEmptyMessage(draw_msg);
	}

	/**
	 * day_type 1 spans 6 days ago to today (7 dates), and 2 spans 9 days ago to today (10 dates).
	 * Any other value keeps the previous start_date.
	 */
	private ArrayList<SportEntity> getPeriodData(int day_type) {
		end_date = getCurDate(0);
		if (day_type == 1) {// last week
			start_date = getCurDate(6);
		} else if (day_type == 2) {// last 10 days
			start_date = getCurDate(9);
		}
		return dao.getPeriodData(start_date, end_date);
	}

	public static double convertToMile(float km) {
		return (double) km / 1.609;
	}

	/**
	 * Builds sample records. Type 0 gives 96 entries with offsets 0-95, with random steps in some
	 * eight-offset ranges and others left unset or 0. Type 1 gives one entry per day from 7 days
	 * ago to today. Type 2 gives days 3 to 0, 6, 9 and 8.
	 */
	private ArrayList<SportEntity> TestData(int type) {
		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		if (type == 0) {// today test data
			for (int i = 0; i < 96; i++) {
				SportEntity sport = new SportEntity();
				if (i <= 8) {
					sport.setSteps(0);
				} else if (i <= 16 && i > 8) {
					// steps left unset
				} else if (i <= 24 && i > 16) {
					sport.setSteps((int) (i * 80 * Math.random()));
				} else if (i <= 32 && i > 24) {
					sport.setSteps(0);
				} else if (i <= 40 && i > 32) {
					sport.setSteps(0);
				} else if (i <= 48 && i > 40) {
					sport.setSteps((int) (i * 50 * Math.random()));
				} else if (i <= 56 && i > 48) {
					sport.setSteps(0);
				} else if (i <= 64 && i > 56) {
					// steps left unset
				} else if (i <= 72 && i > 64) {
					sport.setSteps((int) (i * 30 * Math.random()));
				} else if (i <= 80 && i > 72) {
					sport.setSteps((int) (i * 25 * Math.random()));
				} else if (i <= 88 && i > 80) {
					// steps left unset
				} else if (i <= 96 && i > 88) {
					sport.setSteps((int) (i * 15 * Math.random()));
				}
				sport.setOffSet(i);
				splist.add(sport);
			}
		} else if (type == 1) {// last week test data.
			for (int i = 7; i >= 0; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (205 * Math.abs(i) * Math.random()));
				splist.add(sport);
			}

		} else if (type == 2) {// last 10 days test data.
			splist.clear();
			for (int i = 3; i >= 0; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (205 * Math.abs(i + 1) * Math.random()));
				splist.add(sport);
			}
			for (int i = 6; i > 5; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (155 * Math.abs(i) * Math.random()));
				splist.add(sport);
			}
			for (int i = 9; i > 7; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (105 * Math.abs(i + 1) * Math.random()));
				splist.add(sport);
			}

		}
		return splist;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// splist is cleared first, and every branch except back then replaces it.
		splist.clear();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.week_btn:
			initSelectItem(0);
			splist = getPeriodData(1);
			parseSport(draw_msg + 16);
			break;
		case R.id.today_btn:
			initSelectItem(1);
			getTodayData();
			break;
		case R.id.ten_day_btn:
			initSelectItem(2);
			splist = getPeriodData(2);
			parseSport(draw_msg + 32);
			break;

		}
	}

	/**
	 * Index 0 selects week, 1 today and 2 ten-day. The selected button gets black text and the
	 * others white; any other index leaves none selected.
	 */
	private void initSelectItem(int index) {
		today_btn.setSelected(false);
		week_btn.setSelected(false);
		tenDay_btn.setSelected(false);
		today_btn.setTextColor(0xFFffffff);
		week_btn.setTextColor(0xFFffffff);
		tenDay_btn.setTextColor(0xFFffffff);
		switch (index) {
		case 0:
			week_btn.setTextColor(0xFF000000);
			week_btn.setSelected(true);
			break;
		case 1:
			today_btn.setTextColor(0xFF000000);
			today_btn.setSelected(true);
			break;
		case 2:
			tenDay_btn.setTextColor(0xFF000000);
			tenDay_btn.setSelected(true);
			break;
		default:
			break;
		}
	}
}
