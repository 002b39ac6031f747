/*
 * Lists the user's alarm clocks from the local database and pushes the enabled ones to the watch.
 * onResume and a confirmed delete re-read the rows for the account, refresh the adapter and the
 * empty-state view, then call initClocks; the content observer only re-reads and re-sends.
 * initClocks turns enabled rows into TimeField values, and clockSetting packs these into five
 * bytes each, frames them with CmdManager and sends them out as an AskAction broadcast. Tapping a
 * row opens ClockSettingActivity for editing; a long press offers deletion.
 */
package com.syvitra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.adapter.ClockAdapter;
import com.syvitra.adapter.TimeField;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.ble.CmdManager;
import com.syvitra.db.Sma;
import com.syvitra.db.SmaDao;
import com.syvitra.entity.ClockEntity;

import java.util.ArrayList;
import java.util.List;

public class ClockListActivity extends Activity implements View.OnClickListener {

	private ImageView back_btn;
	private ImageView  add_btn;
	private ListView clistview;
	private TextView notSettingClock;
	LouisApplication application;

	private SmaDao dao;
	private ArrayList<ClockEntity> clist = new ArrayList<ClockEntity>();
	private ClockAdapter adapter;
	private String[] weekArray;
	private Context context;
	/**
	 * Every dao query on this screen filters by this account.
	 */
	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_list_layout);
		initUI();
		application = (LouisApplication) getApplication();
		userAccount = application.getAccount();
		context = this;
	}

	/**
	 * Fires on changes under Sma.Clock.CONTENT_URI or any descendant URI, because of the true flag
	 * at registration; the Handler built on the main thread delivers onChange there, where the
	 * Toast needs to run.
	 */
	private ContentObserver clockObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// With no connection nothing is sent; the clocks go out again on the next change or
			// resume.
			if (!application.isConnected) {
				Toast.makeText(
						ClockListActivity.this,
						getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT)
						.show();
			} else {
				clist = dao.queryClockList(userAccount);
				initClocks(clist);
			}

		}

	};

	private void initUI() {
		// Registration here is undone in onDestroy.
		getContentResolver().registerContentObserver(Sma.Clock.CONTENT_URI, true,
				clockObserver);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		clistview = (ListView) findViewById(R.id.clock_list);
		weekArray = getResources().getStringArray(R.array.days);
		adapter = new ClockAdapter(this, clist, weekArray);
		clistview.setAdapter(adapter);
		clistview.setOnItemClickListener(itemListener);
		clistview.setOnItemLongClickListener(longListener);
		notSettingClock = (TextView) findViewById(R.id.not_setting_clock);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(clockObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		clist = (ArrayList<ClockEntity>) getIntent().getSerializableExtra(
				"clist");
		// dao is first created here, so the observer and click handlers depend on onResume having
		// run once.
		dao = new SmaDao(this);
		clist = dao.queryClockList(userAccount);

		if (clist != null) {
			adapter.updateAdapter(clist);
		}
		// Counts from the adapter, so a null query result leaves the previous contents to decide
		// which view shows.
		if (adapter.getCount() == 0) {
			clistview.setVisibility(View.GONE);
			notSettingClock.setVisibility(View.VISIBLE);
		} else {
			clistview.setVisibility(View.VISIBLE);
			notSettingClock.setVisibility(View.GONE);
		}

		// Pushes the current clocks to the watch on every resume, even when nothing changed.
		initClocks(clist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (!application.isConnected) {
				Toast.makeText(this,
						getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT)
						.show();
			} else {
				clist = dao.queryClockList(userAccount);
				initClocks(clist);
			}

			break;
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.add_btn:
			// The setting screen opens only while fewer than eight clocks are stored; at eight the
			// tap does nothing.
			if (clist != null && clist.size() < 8) {
				Intent clockIntent = new Intent(this, ClockSettingActivity.class);
				startActivity(clockIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 闹钟设置去往蓝牙层
	 * 
	 * @param tlist
	 */
	public void clockSetting(List<TimeField> tlist) {
		// A null or empty list falls to the else branch, which still sends the clock command with
		// a zero-length payload.
		if (tlist != null && tlist.size() > 0) {

			byte min;
			byte hour;
			byte day;
			byte month;
			byte repeat;
			// id numbers the clocks in send order, from 0 and rising by one per clock; it occupies
			// three bits, so 0 to 7 fit.
			byte id = 0;
			if (id > 7) {
				id = 0;
			}

			ArrayList<Byte> clist = new ArrayList<Byte>();

			for (TimeField time : tlist) {
				byte[] cmd_bytes = new byte[5];
				repeat = (byte) time.repeat;
				byte year = time.year;
				month = time.month;
				day = time.day;
				hour = time.hour;
				min = time.mintue;

				// Packs one clock into 5 bytes. Byte 0 holds year in bits 2-7 and the top two
				// month bits. Byte 1 holds the low two month bits in bits 6-7, day in bits 1-5 and
				// the top hour bit in bit 0. Byte 2 holds the low four hour bits and the top four
				// minute bits. Byte 3 holds the low two minute bits in bits 6-7 and id in bits
				// 3-5. Byte 4 is repeat. Each field must fit its width or it spills into its
				// neighbours. Example: hour 7, minute 30, id 0 gives byte 2 = 112|7 = 0x77 and
				// byte 3 = 30<<6 cut to 8 bits = 0x80.
				cmd_bytes[4] = repeat;
				cmd_bytes[3] = (byte) (id << 3 | min << 6);
				cmd_bytes[2] = (byte) (hour << 4 | min >> 2);
				cmd_bytes[1] = (byte) (day << 1 | month << 6 | hour >> 4);
				cmd_bytes[0] = (byte) (year << 2 | month >> 2);
				// All clocks share one list, so the payload is 5 bytes per clock, e.g. 15 bytes
				// for three.
				for (byte c : cmd_bytes) {
					clist.add(c);
				}
				id++;
			}
			if (clist != null && clist.size() > 0) {
				// Copied into a primitive array because CmdManager.GetCmdBytes takes a byte[].
				byte[] cmd_bytes = new byte[clist.size()];
				for (int j = 0; j < cmd_bytes.length; j++) {
					cmd_bytes[j] = clist.get(j);
				}
				byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd,
						CmdKeyValue.SettingCMD.clock_key, cmd_bytes);
				// The framed command leaves this screen only as a broadcast, tagged with
				// clock_action in action_key and carried in the clock_btyes extra.
				Intent askIntent = new Intent("AskAction");
				askIntent.putExtra("action_key", CmdKeyValue.AskAction.clock_action);
				askIntent.putExtra("clock_btyes", cmd);
				sendBroadcast(askIntent);
			}
		} else {
			byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd,
					CmdKeyValue.SettingCMD.clock_key, new byte[0]);
			Intent askIntent = new Intent("AskAction");
			askIntent.putExtra("action_key", CmdKeyValue.AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			sendBroadcast(askIntent);

		}
	}

	/**
	 * Only clocks with openOrClose equal to 1 are sent. If every clock is off, the list passed on
	 * is empty; a null or empty input sends the zero-length command directly.
	 */
	private void initClocks(ArrayList<ClockEntity> clock_list) {
		if (clock_list != null && clock_list.size() > 0) {
			ArrayList<TimeField> tlist = new ArrayList<TimeField>();

			for (ClockEntity c : clock_list) {
				if (c.getOpenOrClose() == 1) {
					TimeField field = new TimeField();
					field.setYear((byte) c.getYear());
					field.setMonth((byte) c.getMonth());
					field.setDay((byte) c.getDay());
					field.setRepeat((byte) c.getRepeat());

					// Expects "HH:mm", so "07:30" gives hour 7 and minute 30. A null or empty
					// string leaves hour and minute as TimeField starts them. A string without a
					// colon throws on t[1], and non-numeric parts throw NumberFormatException.
					String timeString = c.getClock_time();
					if (timeString != null && !timeString.equals("")) {
						String[] t = timeString.split(":");
						field.setHour((byte) Integer.parseInt(t[0]));
						field.setMintue((byte) Integer.parseInt(t[1]));
					}

					tlist.add(field);
				}
			}
			clockSetting(tlist);
		} else {
			byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd,
					CmdKeyValue.SettingCMD.clock_key, new byte[0]);
			Intent askIntent = new Intent("AskAction");
			askIntent.putExtra("action_key", CmdKeyValue.AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			sendBroadcast(askIntent);
		}
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the setting screen with the tapped entity and isModify set to true.
			ClockEntity c = (ClockEntity) adapter.getItem(position);
			Intent addIntent = new Intent(ClockListActivity.this,
					ClockSettingActivity.class);
			addIntent.putExtra("isModify", true);
			addIntent.putExtra("clock_entity", c);
			startActivity(addIntent);
		}
	};

	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, final long id) {// 注意这个地方是final long id
			// id is the row id from the adapter and is what delClock receives on confirmation.
			final Dialog dialog = new Dialog(ClockListActivity.this,
					R.style.DeleteDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// set the fullScreen
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_delete);// 这个必须在 requestWindowFeature
															// 语句的后面
			TextView content = (TextView) dialog
					.findViewById(R.id.delete_content);
			TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
			TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
			content.setText(getResources().getString(R.string.delclock));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除数据库中的数据,通知蓝牙去修改
					int rt = dao.delClock(id);
					// Only a delete that removed at least one row refreshes the list and re-sends
					// the remaining clocks; the dialog closes either way.
					if (rt > 0) {
						clist = dao.queryClockList(userAccount);
						adapter.updateAdapter(clist);
						if (adapter.getCount() == 0) {
							clistview.setVisibility(View.GONE);
							notSettingClock.setVisibility(View.VISIBLE);
						} else {
							clistview.setVisibility(View.VISIBLE);
							notSettingClock.setVisibility(View.GONE);
						}
						initClocks(clist);
					}
					dialog.dismiss();
				}
			});
			dialog.show();

			return true;
		}
	};

}
