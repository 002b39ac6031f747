/*
 * Lets the user create a new alarm or edit one passed in through the Intent. The hour and minute
 * come from two wheels, the repeat days from a week dialog and the name from a text dialog. Wheel
 * moves update Thour and TMinute through onItemSelected. The week dialog calls getTimeField, which
 * stores the day flags in weekDays, folds them into the repeat bit mask in field.repeat and posts
 * to the handler to refresh the days label. On submit the values are copied into a ClockEntity and
 * stored through SmaDao: a new alarm is inserted on a background thread, and an edited one is
 * updated directly. onResume relies on initUI having built the wheels and labels, since it
 * repositions them from the passed entity.
 */
package com.syvitra.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.adapter.TimeField;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.ble.CmdManager;
import com.syvitra.db.SmaDao;
import com.syvitra.entity.ClockEntity;
import com.syvitra.unit.WeekDialog;
import com.syvitra.wheelview.ArrayWheelAdapter;
import com.syvitra.wheelview.OnItemSelectedListener;
import com.syvitra.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements
		WeekDialog.WeekSelectListener, OnItemSelectedListener {
	private LinearLayout week_layout;
	private LinearLayout name_layout;
	private TextView weeks_v;
	private TextView name_v;
	private WeekDialog weekDialog;
	/**
	 * Set once the week dialog has been opened; modifyClock copies weekDays into the entity only
	 * when this is true, so an edit that never opens the dialog keeps the entity's stored days.
	 */
	private boolean weekDialogisChecked;
	private WheelView hourWV;
	private WheelView minuteWV;
	private ImageButton back_btn;
	private ImageButton submit;
	private String userAccount;
	// 星期数据
	private String[] weekArray;
	// 小时，分钟
	List<String> hourData = new ArrayList<String>();
	List<String> minData = new ArrayList<String>();
	/**
	 * Never assigned here, so the first WeekDialog built in initUI receives null.
	 */
	private int[] mWeeks;
	/**
	 * Record for the alarm being set up. getTimeField or onResume sets its repeat mask, and submit
	 * fills in its date and time.
	 */
	private TimeField field = new TimeField();
	// 实体
	private ClockEntity clockEntity;
	ArrayList<TimeField> tlist = new ArrayList<TimeField>();
	private SmaDao dao;
	private byte year;
	private byte month;
	private byte day;
	/**
	 * Wall-clock hour and minute captured by getCurrentTime on each resume.
	 */
	private byte currentHour;
	private byte currentMinute;
	/**
	 * Hour and minute chosen on the wheels. initUI starts them at the current time, onResume
	 * overwrites them from the entity when editing, and onItemSelected overwrites them after that.
	 */
	private byte TMinute;
	private byte Thour;
	/**
	 * Day flags the edited alarm had on entry, kept so cancelSetting can restore them; stays null
	 * when adding.
	 */
	private int[] cancelWeeks = null;
	/**
	 * Latest day flags from the week dialog, Monday first. All eight are zero until the dialog
	 * reports, and only indices 0 to 6 are ever read.
	 */
	private int[] weekDays = new int[8];
	private final int select_day = 0x10;
	/**
	 * getTimeField is called from the dialog, and it updates the label through a message to this
	 * handler. The handler is bound to the looper of the thread that builds the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case select_day:
				initDays(weekDays);
				break;

			}
		}

	};
	/**
	 * 修改闹钟属性
	 */
	boolean isModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_add_layout);
		userAccount = application.getAccount();
		weekArray = context.getResources().getStringArray(R.array.weekdays);
		initUI();
		dao = new SmaDao(context);
	}

	private void getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Only the low four bits of the year are kept, so years sixteen apart give the same value;
		// the month is moved from Calendar's zero-based value to 1..12.
		byte year = (byte) (c.get(Calendar.YEAR) & 0xF);
		byte month = (byte) (c.get(Calendar.MONTH) + 1);
		byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		byte mintue = (byte) c.get(Calendar.MINUTE);
		currentHour = hour;
		currentMinute = mintue;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	private void initUI() {

		week_layout = (LinearLayout) findViewById(R.id.week_layout);
		name_layout = (LinearLayout) findViewById(R.id.name_layout);
		name_layout.setOnClickListener(this);
		week_layout.setOnClickListener(this);
		weeks_v = (TextView) findViewById(R.id.weekdays);
		name_v = (TextView) findViewById(R.id.clock_name);
		// mWeeks is still null here; when editing, onResume replaces this dialog with one seeded
		// from the stored days.
		weekDialog = new WeekDialog(context, mWeeks);
		weekDialog.setWeekListener(this);
		int i = 0;
		// Labels are two-digit strings, e.g. 7 becomes "07". Since onItemSelected parses them
		// back, a label's index equals its value.
		for (i = 0; i < 24; i++) {
			hourData.add(i < 10 ? "0" + i : "" + i);
		}
		for (i = 0; i < 60; i++) {
			minData.add(i < 10 ? "0" + i : "" + i);
		}
		hourWV = (WheelView) findViewById(R.id.hour_wv);
		minuteWV = (WheelView) findViewById(R.id.mintue_wv);
		hourWV.setOnItemSelectedListener(this);
		minuteWV.setOnItemSelectedListener(this);
		// onItemSelected switches on these same view ids to tell the two wheels apart.
		hourWV.setAdapter(new ArrayWheelAdapter<String>((ArrayList<String>) hourData, hourData.size()), R.id.hour_wv);
		minuteWV.setAdapter(new ArrayWheelAdapter<String>((ArrayList<String>) minData, minData.size()), R.id.mintue_wv);
		Date date = new Date();
		// The local hour 0..23 and minute 0..59 match the wheel indices directly.
		int hours = date.getHours();
		int minutes = date.getMinutes();
		Thour = (byte) hours;
		TMinute = (byte) minutes;
		hourWV.setCurrentItem(hours);
		minuteWV.setCurrentItem(minutes);
		submit = (ImageButton) findViewById(R.id.submit_btn);
		submit.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume. When editing, the wheels, days and name are reset from the
		// passed entity each time, so choices not yet submitted are replaced whenever the activity
		// returns to the foreground.
		getCurrentTime();
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("isModify", false);
		if (isModify) {
			clockEntity = (ClockEntity) intent.getSerializableExtra("clock_entity");
			// clock_time is expected as "HH:mm", the form setClock_timeFormat writes; e.g. "07:30"
			// gives hour 7 and minute 30. A value without a colon leaves no split[1] to parse.
			String[] split = clockEntity.getClock_time().split(":");
			int hours = Integer.parseInt(split[0]);
			int minutes = Integer.parseInt(split[1]);
			Thour = (byte) hours;
			TMinute = (byte) minutes;
			hourWV.setCurrentItem(hours);
			minuteWV.setCurrentItem(minutes);
			// Monday-to-Sunday order, the same order getTimeField uses for bit positions.
			int[] weeks = { clockEntity.getMon_day(), clockEntity.getTues_day(),
					clockEntity.getWes_day(), clockEntity.getThur_day(),
					clockEntity.getFrid_day(), clockEntity.getSta_day(),
					clockEntity.getSun_day() };
			// The stored repeat mask is reused, so submitting without opening the dialog still
			// passes the repeat check.
			field.repeat = clockEntity.getRepeat();
			cancelWeeks = weeks;
			initDays(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(this);
			name_v.setText(clockEntity.getClockName());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// 实例化实体
			if (isModify) {
				// An edit is saved only if at least one day is set; otherwise a message is shown
				// and the screen stays open.
				if (field.repeat > 0)modifyClock();
				else {
					Toast.makeText(this, getResources().getString(R.string.setting_not_finish), 50).show();
					break;
				}
				
			} else {
				// A new alarm is saved only when at least one repeat day has been chosen.
				tlist.clear();
				field.year = year;
				field.month = month;
				if (field.repeat > 0) {
					if (field.repeat <= 0
							&& (Thour < currentHour | TMinute < currentMinute)) {
						field.day = (byte) (day +1);
					} else {
						field.day = day;
					}
					field.hour = Thour;
					field.mintue = TMinute;
					tlist.add(field);
					clockEntity = new ClockEntity();
					for (int j = 0; j < weekDays.length; j++) {
						clockEntity.setMon_day(weekDays[0]);
						clockEntity.setTues_day(weekDays[1]);
						clockEntity.setWes_day(weekDays[2]);
						clockEntity.setThur_day(weekDays[3]);
						clockEntity.setFrid_day(weekDays[4]);
						clockEntity.setSta_day(weekDays[5]);
						clockEntity.setSun_day(weekDays[6]);
					}
					setClock_timeFormat(Thour, TMinute);
					// New alarms start switched on.
					clockEntity.setOpenOrClose(1);
					clockEntity.setAccount(userAccount);
					clockEntity.setClockName(name_v.getText().toString());
					clockEntity.setYear(year);
					clockEntity.setMonth(month);
					clockEntity.setDay(day);
					clockEntity.setRepeat(field.repeat);
					// The insert runs on its own thread and finish follows at once, so the screen
					// closes without waiting for the write.
					new Thread(new Runnable() {
						public void run() {
							// 数据库操作-添加
							dao.addNewClock(userAccount, clockEntity);
						}
					}).start();
					
				}else{
					Toast.makeText(this, getResources().getString(R.string.setting_not_finish), 50).show();
					break;
				}
			}
			// An edit reaches this too, so the screen closes even when modifyClock's update
			// returned no rows.
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.week_layout:
			// The row stays highlighted until the dialog calls dismissListener.
			week_layout.setSelected(true);
			weekDialog.show();
			weekDialogisChecked = true;
			break;
		case R.id.name_layout:
			name_layout.setSelected(true);
			// The typed text reaches name_v only through the positive button, and the entity takes
			// its name from name_v at submit.
			final EditText et = new EditText(this);
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(
							getResources().getString(R.string.clock_label))
					.setView(et)
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									name_layout.setSelected(false);
								}

							})
					.setPositiveButton(
							getResources().getString(R.string.submit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									name_v.setText(et.getText().toString());
									dialog.dismiss();
									name_layout.setSelected(false);
								}
							}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化时分:09:05 format
	 */
	private void setClock_timeFormat(byte hour, byte min) {
		// Pads each part to two digits, e.g. hour 14 and minute 7 give "14:07", and hour 9 and
		// minute 30 give "09:30".
		if ((hour < 10) && (min < 10)) {
			clockEntity.setClock_time("0" + hour + ":0" + min);
		} else if ((hour < 10) && (min >= 10)) {
			clockEntity.setClock_time("0" + hour + ":" + min);

		} else if ((hour >= 10) && (min >= 10)) {
			clockEntity.setClock_time(hour + ":" + min);
		} else {
			clockEntity.setClock_time(hour + ":0" + min);
		}
	}

	/**
	 * 修改闹钟
	 */
	private void modifyClock() {
		// Does nothing when no entity was passed in. The update is synchronous and keyed by the
		// entity's stored id, and a positive row count closes the screen.
		if (clockEntity != null) {
			setClock_timeFormat(Thour, TMinute);
			clockEntity.setClockName(name_v.getText().toString());
			if (weekDialogisChecked) {
				for (int j = 0; j < weekDays.length; j++) {
					clockEntity.setMon_day(weekDays[0]);
					clockEntity.setTues_day(weekDays[1]);
					clockEntity.setWes_day(weekDays[2]);
					clockEntity.setThur_day(weekDays[3]);
					clockEntity.setFrid_day(weekDays[4]);
					clockEntity.setSta_day(weekDays[5]);
					clockEntity.setSun_day(weekDays[6]);
				}
			}
			// The date fields are reset to today on every edit.
			clockEntity.setYear(year);
			clockEntity.setMonth(month);
			clockEntity.setDay(day);
			clockEntity.setRepeat(field.repeat);
			int rt = dao.modifyClock(clockEntity.get_id(), clockEntity);
			if (rt > 0) {
				finish();
			}
		}
	}

	/**
	 * Packs each time record into five bytes, joins them in list order and broadcasts the result
	 * as one clock command in an "AskAction" Intent.
	 */
	public void clockSetting(List<TimeField> tlist) {
		if (tlist != null && tlist.size() > 0) {
			// Record index, placed in bits 5..3 of byte 3 and counted from zero on each call.
			byte id = 0;
			if (id > 7)
				id = 0;
			ArrayList<Byte> clist = new ArrayList<Byte>();
			Iterator<TimeField> iterator = tlist.iterator();
			while (iterator.hasNext()) {
				TimeField time = iterator.next();
				byte[] cmd_bytes = new byte[5];
				byte repeat = (byte) time.repeat;
				byte year = time.year;
				byte month = time.month;
				byte day = time.day;
				byte hour = time.hour;
				byte min = time.mintue;

				// Byte 4 is the repeat mask. Byte 3 holds the minute's low two bits in bits 7..6
				// and the index. Byte 2 holds the hour's low four bits in bits 7..4 and minute
				// bits 5..2. Byte 1 holds the month's low two bits in bits 7..6, the day in bits
				// 5..1 and hour bit 4. Byte 0 holds the year shifted left by two and the month's
				// top two bits.
				cmd_bytes[4] = repeat;

				cmd_bytes[3] = (byte) ((id << 3) | (min << 6));

				cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));

				cmd_bytes[1] = (byte) ((day << 1) | (month << 6) | (hour >> 4));

				// Example: year 8, month 3, day 5, hour 7, minute 30, index 0 gives byte 0 = 0x20,
				// byte 1 = 0xCA, byte 2 = 0x77 and byte 3 = 0x80 (30 << 6 keeps only 0x80 in a
				// byte).
				cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
				for (byte c : cmd_bytes) {

					clist.add(c);
				}
				id++;
			}
			if (clist != null && clist.size() > 0) {
				byte[] cmd_bytes = new byte[clist.size()];
				for (int j = 0; j < cmd_bytes.length; j++) {
					cmd_bytes[j] = clist.get(j);
				}
				byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd,
						CmdKeyValue.SettingCMD.clock_key, cmd_bytes);
				Intent askIntent = new Intent("AskAction");
				askIntent.putExtra("action_key", CmdKeyValue.AskAction.clock_action);
				askIntent.putExtra("clock_btyes", cmd);
				sendBroadcast(askIntent);

			}
		}
	}

	@Override
	public int[] getTimeField(int[] days) {
		weekDays = days;
		field.repeat = 0;
		if (days != null && days.length > 0) {
			for (int i = 0; i < days.length; i++) {
				if (days[i] == 1) {
					field.repeat = (int) (field.repeat + Math.pow(2, i));
				}
			}
		}
		handler.sendEmptyMessage(select_day);
		return days;
	}

	/**
	 * Joins the labels of the set days in Monday-first order. Each label after index 0 is preceded
	 * by a space, so Tuesday and Friday give a space, weekArray[1], a space and weekArray[4]. Only
	 * indices 0 to 6 add text.
	 */
	private void initDays(int[] weeks) {
		if (weeks != null && weeks.length > 0) {
			StringBuffer buffer = new StringBuffer();
			int index = 0;
			for (int week : weeks) {
				if (week == 1) {
					if (index == 0) {
						buffer.append(weekArray[0]);
					} else if (index == 1) {
						buffer.append(" ");
						buffer.append(weekArray[1]);
					} else if (index == 2) {
						buffer.append(" ");
						buffer.append(weekArray[2]);
					} else if (index == 3) {
						buffer.append(" ");
						buffer.append(weekArray[3]);
					} else if (index == 4) {
						buffer.append(" ");
						buffer.append(weekArray[4]);
					} else if (index == 5) {
						buffer.append(" ");
						buffer.append(weekArray[5]);
					} else if (index == 6) {
						buffer.append(" ");
						buffer.append(weekArray[6]);
					}
				}
				index++;
			}
			// A null or empty array leaves the label unchanged.
			weeks_v.setText(buffer.toString());
		}

	}

	@Override
	public void dismissListener() {
		week_layout.setSelected(false);
	}

	@Override
	public void cancelSetting() {
		// Restores the days saved in onResume. When adding, cancelWeeks is null, so the days
		// chosen so far stay.
		if (cancelWeeks != null)
			getTimeField(cancelWeeks);
	}

	public void onItemSelected(int index, int id) {
		switch (id) {
		case R.id.hour_wv:
			// The label is parsed rather than the index used, and both are equal for these
			// zero-padded lists.
			Thour = (byte) Integer.parseInt(hourData.get(index));
			break;
		case R.id.mintue_wv:
			TMinute = (byte) Integer.parseInt(minData.get(index));
			break;
		default:
			break;
		}
	}

}
