/*
 * Edits and sends the long-sit reminder: two wheels pick a start hour from 08 to 22 and an end
 * hour from 09 to 23, a WeekDialog picks the days, and a text dialog sets the sit minutes. Saved
 * values are read back from application in initData. getTimeField turns the chosen days into a bit
 * mask and posts a redraw of the day label through hanler. The toggle button checks the days, the
 * hour order and the link, saves each value to application, and broadcasts a LongSitEntity with
 * its open flag flipped.
 */
package com.syvitra.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.syvitra.ble.BlueToothService;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.entity.LongSitEntity;
import com.syvitra.unit.PickerView;
import com.syvitra.unit.WeekDialog;
import com.syvitra.wheelview.ArrayWheelAdapter;
import com.syvitra.wheelview.OnItemSelectedListener;
import com.syvitra.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class LongSitActivity extends BaseActivity implements
		WeekDialog.WeekSelectListener, OnItemSelectedListener {
	private LinearLayout longsit_layout, week_layout, steps_layout;
	private TextView long_time_v, weeks_v;
	/**
	 * Only read by the first WeekDialog made in initUI; initData builds a new dialog from the
	 * stored days when there are any.
	 */
	private int[] mWeeks;
	private WheelView startWV, endWV;
	private PickerView pickHour, pickMintue;
	/**
	 * Fixed step count sent with every submit and also stored through editLongSitSteps.
	 */
	private final byte steps = 30;
	/**
	 * Default sit minutes, used when the time label is empty at submit.
	 */
	private final byte time = 30;
	ArrayList<TimeField> tlist = new ArrayList<TimeField>();
	private LongSitEntity longEntity = new LongSitEntity();
	/**
	 * Its repeat holds the day mask, rebuilt by each getTimeField call; zero means no day is
	 * chosen.
	 */
	private TimeField field = new TimeField();
	private WeekDialog weekDialog;
	/**
	 * 1 while the reminder is on and 0 while it is off; set from storage in onResume and flipped
	 * by longSitOpenOrClose.
	 */
	private int isOpen = 0;
	private ImageButton submit, back_btn, longOpenbtn;
	List<String> hourData = new ArrayList<String>(), endHourData = new ArrayList<String>();
	private String[] weekArray;
	/**
	 * One flag per day, 1 for chosen; eight slots, matching the comma list stored by application.
	 */
	private int[] weekDays = new int[8];
	/**
	 * These are wheel indexes, not hours: start indexes hourData and end indexes endHourData.
	 */
	int start,end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_sit_setting_layout);
		weekArray = context.getResources().getStringArray(R.array.weekdays);
		initUI();
		initData();
	}

	private void initUI() {
		week_layout = (LinearLayout) findViewById(R.id.week_layout);
		longsit_layout = (LinearLayout) findViewById(R.id.longsit_layout);
		steps_layout = (LinearLayout) findViewById(R.id.steps_layout);
		longsit_layout.setOnClickListener(this);
		week_layout.setOnClickListener(this);
		steps_layout.setOnClickListener(this);
		long_time_v = (TextView) findViewById(R.id.long_time);
		weeks_v = (TextView) findViewById(R.id.weekdays);
		weekDialog = new WeekDialog(context, mWeeks);
		weekDialog.setWeekListener(this);
		String str;
		// Start hours 08 to 22 as two-digit strings, so index 0 is hour 8 and index 14 is hour 22.
		for (int i = 8; i <= 22; i++) {
			if (i < 10) {
				str = "0" + i;

			} else {
				str = i + "";
			}
			hourData.add(str);
		}

		// End hours run one later, so index i here means hour i + 9.
		for (int i = 9; i <= 23; i++) {
			if (i < 10) {
				str = "0" + i;

			} else {
				str = i + "";
			}
			endHourData.add(str);
		}
		startWV = (WheelView) findViewById(R.id.start_wv);
		endWV = (WheelView) findViewById(R.id.end_wv);
		// The view id passed with each adapter comes back in onItemSelected to tell the two wheels
		// apart.
		startWV.setAdapter(
				new ArrayWheelAdapter<String>((ArrayList) hourData, hourData
						.size()), R.id.start_wv);
		endWV.setAdapter(
				new ArrayWheelAdapter<String>((ArrayList) endHourData, endHourData
						.size()), R.id.end_wv);
		startWV.setOnItemSelectedListener(this);
		endWV.setOnItemSelectedListener(this);
		submit = (ImageButton) findViewById(R.id.submit_btn);
		submit.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		longOpenbtn = (ImageButton) findViewById(R.id.long_sit_btn);
		longOpenbtn.setOnClickListener(this);
	}

	private void initData() {
		int[] weeks = new int[8];
		// A stored list with fewer than two parts is skipped, which leaves the day label and the
		// first dialog as they are.
		String[] weekStrs = application.getLongSitWeekDays().split(",");
		if (weekStrs != null && weekStrs.length > 1) {
			for (int i = 0; i < weekStrs.length; i++) {
				weeks[i] = Integer.parseInt(weekStrs[i]);
			}
			// Sets weekDays and the repeat mask before the dialog is rebuilt with the same days.
			getTimeField(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(this);
			initDays(weeks);
		}
		long_time_v.setText(application.getLongSitTime() + "");
		byte currentStart=application.getLongSitStart();
		byte currentEnd=application.getLongSitEnd();
		// Stored hours map back to wheel indexes: a start of 10 gives index 2 and an end of 18
		// gives index 9; zero means unset and picks the first item.
		if(currentStart>0){
			startWV.setCurrentItem(currentStart-8);
			start=currentStart-8;
		}else{
			startWV.setCurrentItem(0);
			start=0;
		}
		if(currentEnd>0){
			endWV.setCurrentItem(currentEnd-9);
			end=currentEnd-9;
		}else{
			endWV.setCurrentItem(0);
			end=0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean hasBond = application.getBonded();
		// Starts BlueToothService when a watch has been bonded but the link is down.
		if (hasBond && !application.isConnected) {
			Intent serviceIntent = new Intent(this, BlueToothService.class);
			startService(serviceIntent);
		}

		// The toggle is shown selected while the reminder is off and unselected while it is on.
		isOpen = application.getLongSitEnable() ? 1 : 0;
		if (isOpen == 0)
		{
			longOpenbtn.setSelected(true);
		} else {

			longOpenbtn.setSelected(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.week_layout:
			// Highlighted while the dialog is open; dismissListener clears it.
			week_layout.setSelected(true);
			weekDialog.show();
			break;
		case R.id.longsit_layout:
			longsit_layout.setSelected(true);
			final EditText et = new EditText(this);
			// Numeric keyboard only; the text is still checked in the positive handler before it
			// reaches the label.
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			new AlertDialog.Builder(context)
					.setTitle(
							getResources().getString(R.string.long_sit_time))
					.setView(et)
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									longsit_layout.setSelected(false);
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.submit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sit = et.getText().toString();
									// The sit time is sent and stored as one signed byte, so only
									// 0 to 127 minutes are taken; other input keeps the old value.
									if (sit.length() <= 3 && (sit.equals("") || Integer.parseInt(sit) <= Byte.MAX_VALUE))
										long_time_v.setText(sit);
									dialog.dismiss();
									longsit_layout.setSelected(false);
								}
							}).create().show();
			break;

		case R.id.long_sit_btn:
			// Turning on needs at least one chosen day; turning off skips this check.
			if (isOpen == 0&&field.repeat<=0) {
				Toast.makeText(this,getResources().getString(R.string.setting_not_finish), 50)
						.show();
			}else if(Integer.parseInt(endHourData.get(end).split(":")[0])<=Integer.parseInt(hourData.get(start).split(":")[0])){
				Toast.makeText(context,getResources().getString(R.string.end_time_greater_start_time)+Integer.parseInt(hourData.get(start).split(":")[0]), Toast.LENGTH_LONG).show();
				break;
			} else {
				// Nothing is saved while the watch is disconnected, so storage and the toggle stay
				// unchanged.
				if(!application.isConnected){
					Toast.makeText(this,
							getResources().getString(R.string.ble_disconnet),
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Hours are saved first and the entity reads them back, so the entity and storage
				// hold the same values.
				application.editLongSitStart((byte) Integer.parseInt(hourData.get(start).split(":")[0]));
				application.editLongSitEnd((byte) Integer.parseInt(endHourData.get(end).split(":")[0]));
				longEntity.setDays(weekDays);
				longEntity.setEnd(application.getLongSitEnd());
				longEntity.setStart(application.getLongSitStart());
				longEntity.setSteps(steps);
				longEntity.setReapte((byte) field.getRepeat());
				// Joins all eight day flags, for example "1,0,1,0,0,0,0,0", the form that initData
				// and cancelSetting split back.
				StringBuffer bufr = new StringBuffer();
				if (weekDays != null && weekDays.length > 0) {
					for (int i = 0; i < weekDays.length; i++) {
						if (i != weekDays.length - 1) {
							bufr.append(weekDays[i] + ",");
						} else {
							bufr.append(weekDays[i]);
						}
					
					}
				}
				application.editLongSitWeekDays(bufr.toString());
				application.editLongSitSteps(steps);
				application.editLongSitReapte((byte) field.getRepeat());
				// An empty label sends the 30-minute default; otherwise it sends the entered
				// minutes, already kept within a byte by the dialog.
				String t = long_time_v.getText().toString();
				if (t.equals("") || t == null) {
					longEntity.setSit(time);
					application
							.editLongSitTime(time);
				} else {
					longEntity.setSit((byte) (Integer.parseInt(t)));
					application.editLongSitTime((byte) Integer.parseInt(t));
				}
				// Flips the state, off to on and on to off, and the toggle's selection follows the
				// rule set in onResume.
				if (isOpen == 0)
				{
					longSitOpenOrClose(true, longEntity);
					longOpenbtn.setSelected(false);
					application.editLongSitEnable(true);
				} else {
					longSitOpenOrClose(false, longEntity);
					longOpenbtn.setSelected(true);
					application.editLongSitEnable(false);
				}
			}
			break;
		}
	}

	@Override
	public int[] getTimeField(int[] days) {
		weekDays = days;
		field.repeat = 0;
		if (days != null && days.length > 0) {
			// each selected day sets its bit in the repeat mask
			for (int i = 0; i < days.length; i++) {
				if (days[i] == 1) {
					field.repeat += Math.pow(2, i);
				}
			}
		}
		// The label is redrawn through the handler instead of directly, so initDays runs later on
		// the main looper.
		hanler.sendEmptyMessage(select_day);
		return days;
	}

	private final int select_day = 16;
	private Handler hanler = new Handler() {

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
	 * Builds the label from the first seven flags in order, one weekArray entry per set flag, with
	 * a space before every entry except index 0's; days 1 and 3 alone therefore give a leading
	 * space, and the eighth flag is never shown.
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
			weeks_v.setText(buffer.toString());
		}
	}

	/**
	 * Only updates isOpen and the entity and broadcasts them; the caller sets the toggle and
	 * storage.
	 */
	private void longSitOpenOrClose(boolean enable, LongSitEntity entity) {
		// Any receiver registered for "AskAction" gets the command key under action_key and the
		// entity under long_sit.
		Intent askIntent = new Intent("AskAction");
		if (enable) {
			isOpen = 1;
			entity.setOpen((byte) 1);
		} else {
			isOpen = 0;
			entity.setOpen((byte) 0);
		}

		askIntent.putExtra("action_key", CmdKeyValue.AskAction.long_notic);
		askIntent.putExtra("long_sit", entity);
		sendBroadcast(askIntent);
	}

	@Override
	public void dismissListener() {
		week_layout.setSelected(false);
	}

	/**
	 * Discards the dialog choice: reloads the saved days, which resets weekDays, repeat and,
	 * through the handler, the label, then rebuilds the dialog from them.
	 */
	@Override
	public void cancelSetting() {
		int[] weeks = new int[8];
		String[] weekStrs = application.getLongSitWeekDays().split(",");
		if (weekStrs != null && weekStrs.length > 1) {
			for (int i = 0; i < weekStrs.length; i++) {
				weeks[i] = Integer.parseInt(weekStrs[i]);
			}
			getTimeField(weeks);
			weekDialog = new WeekDialog(context, weeks);
			weekDialog.setWeekListener(this);
		}
	}

	@Override
	public void onItemSelected(int index, int id) {
		switch (id) {

		case R.id.start_wv:
			start = index;
			break;
		case R.id.end_wv:
			end = index;
			break;

		}

	}
}
