/*
 * Shows one day's steps, distance and calories with a goal ring, for today or up to 30 days back.
 * getCurSportData reads a day from SmaDao and posts a sport_data message whose Bundle carries the
 * entity and its date. It runs on a background thread at resume and directly for pull-to-refresh,
 * day changes and changes to the observed sport content URI. The main-thread handler fills the
 * text views, then posts circle_msg to redraw the CircleBar with the new step count. The step goal
 * is loaded with today's data and applied through aim_data. Sport messages reaching handleMessage
 * cache live values in static CmdKeyValue fields.
 */
package com.syvitra.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.LouisApplication;
import com.syvitra.PullToRefresthLayout;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.Sma;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.unit.CircleBar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SportActivity extends BaseActivity{

	private LouisApplication application;
	private String userAccount;
	private TextView distence;
	private TextView steps;
	private TextView calories;
	private TextView aim_value;
	private TextView curDay_v;
	private CircleBar circle;
	private ImageButton share_btn;
	private TextView distanceUnit;
	private PullToRefresthLayout mPT;
	private ImageButton next_day;
	private ImageButton pre_day;
	
	private SmaDao dao;
	private int aim_steps;
	private AimEntity aimEntity;
	/**
	 * Date string of the last requested day in yyyy-MM-dd form; the display instead uses the date
	 * carried in each message.
	 */
	private String curDay = "";
	/**
	 * Days back from today, kept between 0 and 30 by the day buttons and reset to 0 on every
	 * resume.
	 */
	private int day_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_layout);
		
		initUI();
	}
	
	
	private void initUI(){
		circle = (CircleBar) findViewById(R.id.circle);
		circle.setOnClickListener(this);
		ContentResolver resolver = getContentResolver();
		// Registered with descendant notifications for the sport URI; onDestroy unregisters the
		// same observer.
		resolver.registerContentObserver(Sma.Sport.CONTENT_URI, true,
				observer);

		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		distanceUnit = (TextView) findViewById(R.id.distance_unit);
		steps = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		aim_value = (TextView) findViewById(R.id.aim_value);
		share_btn = (ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		next_day = (ImageButton) findViewById(R.id.next_day);
		pre_day = (ImageButton) findViewById(R.id.pre_day);
		next_day.setOnClickListener(this);
		pre_day.setOnClickListener(this);
		aim_value.setOnClickListener(this);
		curDay_v = (TextView) findViewById(R.id.sport_day);
		curDay_v.setText(getResources()
				.getString(R.string.cur_day));
	 
		
		mPT = (PullToRefresthLayout) findViewById(R.id.pt);
		mPT.setOnRefreshListener(new PullToRefresthLayout.OnRefreshListener() {

			@Override
			public void preRefresh() {
				// Pulling is allowed only while the application reports a connection; otherwise
				// the layout is told it cannot refresh.
				boolean canRefresh = application.isConnected;
				mPT.setCanRefresh(canRefresh);
			}

			@Override
			public void startRefresh() {
				// Reloads the selected day and reports success as soon as the read has posted its
				// message.
				getCurSportData(day_index);
				mPT.completeRefresh(true);
			}

			@Override
			public void completeRefresh(boolean isSucceed) {
				Log.d("TAG", "completeRefresh");
			}
		});
	}

	/**
	 * Last displayed values: distance and calories already divided by 1000; msteps also feeds the
	 * ring in circle_msg.
	 */
	float mdistance;
	int msteps;
	float mcalories;
	/**
	 * Its Handler is made while the activity is constructed on the main thread, so onChange is
	 * delivered through the main looper.
	 */
	private PersonObserver observer = new PersonObserver(new Handler());

	@Override
	protected void onResume() {
		super.onResume();
		day_index = 0;
		application = (LouisApplication) getApplication();
		userAccount = application.getAccount();
		handler.sendEmptyMessageDelayed(100, 100);
		getCurDaySport();
	}

	private void getCurDaySport() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getCurSportData(0);
				// The goal is read after the day's data, and aim_steps is set on this thread
				// before aim_data is posted.
				aimEntity = getAimValue(userAccount);
				if (aimEntity != null && aimEntity.getSteps() != 0) {
					aim_steps = aimEntity.getSteps();
				} else {
					// 7000 steps is the goal used whenever no goal is stored or the stored goal is
					// 0; the aim_data case falls back to the same number.
					aim_steps = 7000;
				}

				handler.sendEmptyMessage(aim_data);
				
			}
		}).start();
	}

	/**
	 * 获取指定账户的指定日期的运动的数据
	 * 
	 * @param index
	 */
	private void getCurSportData(int index) {
		// The day goes in the message with its data, because this also runs on the background
		// thread of getCurDaySport while a day change may set curDay on the main thread.
		String day = getCurDate(index);
		// Stored before the query so curDay names the day most recently requested.
		curDay = day;
		application = (LouisApplication) getApplication();
		userAccount = application.getAccount();
		SportEntity sport = dao.getCurDaySportData(day, userAccount);
		if (sport == null) {
			// A day with no stored row is shown from a fresh SportEntity, so the handler receives
			// a non-null entity from this method.
			sport = new SportEntity();
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("sport_key", sport);
		data.putString("day_key", day);
		msg.setData(data);
		msg.what = sport_data;
		handler.sendMessage(msg);

	}

	private AimEntity getAimValue(String userAccount) {
		return dao.getAim(userAccount);
	}

	private final int sport_data = 0;
	private final int aim_data = 1;
	private final int day_changed = 2;
	private final int circle_msg = 3;
	private final int sync = 4;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sport_data:
				SportEntity sp = (SportEntity) msg.getData().getSerializable(
						"sport_key");
				if (sp != null) {
					// Stored distance and calorie are divided by 1000 for display, e.g. 5230
					// becomes 5.23 with the two-decimal format below.
					mdistance = sp.getDistance() / 1000f;
					msteps = sp.getSteps();
					mcalories = sp.getCalorie() / 1000f;
				} else {
					// This branch reads the static values cached by handleMessage from sport
					// messages.
					mdistance = CmdKeyValue.sport_distance / 1000f;
					msteps = CmdKeyValue.sport_steps;
					mcalories = CmdKeyValue.sport_calories / 1000f;
				}
				DecimalFormat fnum = new DecimalFormat("##0.00");
				// Unit 1 shows the value as is; any other unit converts it, so 5.23 becomes about
				// 3.25 miles.
				if (application.getUnit() == 1) {
					distence.setText("" + fnum.format(mdistance));
					distanceUnit.setText(SportActivity.this.getString(R.string.distance_unit));
				} else {
					distence.setText("" + fnum.format(convertToMile(mdistance)));
					distanceUnit.setText(SportActivity.this.getString(R.string.distance_mile));
				}
				steps.setText("" + String.valueOf(msteps));
				calories.setText("" + fnum.format((mcalories)));

				String day = msg.getData().getString("day_key");
				// For a yyyy-MM-dd string this drops the year and leaves MM-dd, which is shown for
				// any day other than today.
				int index = day.indexOf("-");
				String temp = day.substring(index + 1, day.length());
				if (day.equals(getCurDate(0))) {

					curDay_v.setText(SportActivity.this.getResources().getString(R.string.cur_day));
				} else {

					curDay_v.setText(temp);
				}

				// Posted after msteps is set, so the ring redraw sees this day's steps.
				handler.sendEmptyMessage(circle_msg);
				break;
			case aim_data:
				if (aimEntity != null) {
					int aim_num = aimEntity.getSteps();
					if (aim_num != 0) {
						aim_value.setText(String.valueOf(aim_num));
					} else {
						aim_value.setText("7000");
					}
				} else {
					aim_value.setText("7000");
				}
				// The goal is parsed back from the text just set, so the ring maximum equals the
				// shown goal, 7000 when none is stored.
				circle.setMaxstepnumber(Integer.valueOf(aim_value.getText()
						.toString()));
				break;
			case day_changed:
				// Runs the database read on the main thread with the index already changed by
				// onClick.
				getCurSportData(day_index);
				break;
			// Redraws the ring with the current step count.
			case circle_msg:
				circle.update(msteps, 10);
				break;
			case sync:
				getCurDaySport();
				break;

			default:
				break;
			}
		}

	};

	
	private class PersonObserver extends ContentObserver {

		public PersonObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads the currently selected day, not always today.
			getCurSportData(day_index);
		}

	}

	/**
	 * Divides the value by 1.609, e.g. 1.609 gives 1.0.
	 */
	public static double convertToMile(float unit) {
		return ((double) unit) / 1.609;
	}

	/**
	 * 根据传进来的值，获得指定天数的日期，如index=4，那就是4天前的日期
	 * 
	 * @param index_day
	 */
	private String getCurDate(int index_day) {
		// Sets the day of month to today minus the index and lets the lenient Calendar normalise
		// it: on the 3rd with index 4 the field becomes -1, which rolls back into the previous
		// month, four days earlier.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day - index_day);

		Date dt = calendar.getTime();
		// sport_data splits this yyyy-MM-dd pattern and compares it with today's string.
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		return ft.format(dt);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle:
			Intent detail_intent = new Intent(SportActivity.this, SportDetailActivity.class);
			// aim_steps holds the goal from the last background load, or 0 if that load has not
			// finished.
			detail_intent.putExtra("aim_num", aim_steps);
			startActivity(detail_intent);
			break;
		case R.id.pre_day:
			// Stops at 30 days back; each step posts day_changed, so the reload happens in a later
			// handler pass.
			if(day_index != 30){
				day_index ++;
				handler.sendEmptyMessage(day_changed);
			}			
			break;
		case R.id.next_day:
			// Cannot move later than today.
			if(day_index != 0){
				day_index --;
				handler.sendEmptyMessage(day_changed);
			}
			
			break;
		case R.id.aim_value:
			startActivity(new Intent(SportActivity.this, SportAimActivity.class));
			break;
		default:
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Only sport messages are cached here; every message is still passed on to BaseActivity.
		case CmdKeyValue.MessageID.sport_msg:
			SportEntity sport = (SportEntity) msg.getData().getSerializable("sport_data");
			if(sport != null){
				CmdKeyValue.sport_steps = sport.getSteps();
				CmdKeyValue.sport_distance = sport.getDistance();
				CmdKeyValue.sport_calories = sport.getCalorie();
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
