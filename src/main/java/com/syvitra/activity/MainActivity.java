/*
 * Hosts the app's tabs: the sport, sleep, notification and settings activities run inside this
 * ActivityGroup, and their windows are swapped into content_layout, while a camera button opens
 * CameraAty on its own. Tab clicks highlight the item through clickCheck and post the tab index to
 * hanler, which starts the child activity under its fixed id and shows its view after 50 ms. On
 * create it asks for permissions, checks Bluetooth LE support and whether Bluetooth is on, listens
 * for connection updates and starts BlueToothService for a bonded but unconnected watch. Two back
 * presses within 1.5 seconds close every activity in LouisApplication.atyList.
 */
package com.syvitra.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.ble.BlueToothService;
import com.syvitra.camera.CameraAty;
import com.syvitra.db.SmaDao;
import com.syvitra.tools.ShowToast;
import com.syvitra.unit.PermissionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Child activity ids for the LocalActivityManager, one per tab, so a revisited tab is started
	 * again under the same id.
	 */
	private final String sport_action = "sport";
	private final String sleep_action = "sleep";
	private final String notic_action = "notic";
	private final String setting_action = "setting";
	private Context context;
	private LouisApplication application;
	private BleListener bleConnetedListener;
	private ImageView sport_btn, notic_btn, setting_btn, sleep_btn, action_btn;
	private LinearLayout sport_item, sleep_item, notic_item, setting_item;
	private TextView sport_name, sleep_name, notic_name, setting_name;
	private RelativeLayout menu_layout;
	private ImageView out_point;
	private LinearLayout content_layout;

	public static String SHARE_IMAGE;
    private  static final String FILE_NAME="/share_pic.jpg";
	/**
	 * The tab shown: 0 sport, 1 sleep, 3 notifications, 4 settings; 2 is the camera button and is
	 * never stored here.
	 */
	private int item_index = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_layout);
		context = this;
		application = (LouisApplication) getApplication();
		initPermissions();
		initUI();
		// Either closes the tracked activities when LE is absent or asks to turn Bluetooth on;
		// that answer comes to onActivityResult.
		isBLESupported();
		bleConnetedListener = new BleListener();
		// Unregistered in onDestroy.
		registerReceiver(bleConnetedListener, new IntentFilter(
				"action_update_ble_state"));
		boolean hasBond = application.getBonded();
		if (hasBond && !application.isConnected) {
			Intent serviceIntent = new Intent(this, BlueToothService.class);
			startService(serviceIntent);
		}
	}
    private  static final int REQUEST_PERMISSION=1;
	/**
	 * Both refusal callbacks ask again for the whole list under REQUEST_PERMISSION, not only the
	 * refused entries; when all are already held, nothing happens.
	 */
	private void initPermissions() {
		final String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,Manifest.permission.READ_CALL_LOG,Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,Manifest.permission.CAMERA};
		PermissionUtils.checkMorePermissions(context, permissions,
				new PermissionUtils.PermissionCheckCallBack() {
					@Override
					public void onHasPermission() {

					}
					@Override
					public void onUserHasAlreadyTurnedDown(String... permission) {
						PermissionUtils.requestMorePermissions(MainActivity.this, permissions,
								REQUEST_PERMISSION);
					}
					@Override
					public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
						PermissionUtils.requestMorePermissions(MainActivity.this, permissions,
								REQUEST_PERMISSION);
					}
				});
	}
	private class BleListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads the connection flag from application rather than from the intent, so a state
			// broadcast while disconnected shows nothing.
			if (application.isConnected) {

				ShowToast.show(MainActivity.this, getResources().getString(
						R.string.connet_okay));

			}
		}
	}

	private void initUI() {
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		sport_btn = (ImageView) findViewById(R.id.sport_btn);
		sleep_btn = (ImageView) findViewById(R.id.sleep_btn);
		notic_btn = (ImageView) findViewById(R.id.notic_btn);
		setting_btn = (ImageView) findViewById(R.id.setting_btn);
		sport_item = (LinearLayout) findViewById(R.id.sport_item);
		sleep_item = (LinearLayout) findViewById(R.id.sleep_item);
		action_btn = (ImageView) findViewById(R.id.action_btn);
		notic_item = (LinearLayout) findViewById(R.id.notic_item);
		setting_item = (LinearLayout) findViewById(R.id.setting_item);
		sport_name = (TextView) findViewById(R.id.sport_item_name);
		sleep_name = (TextView) findViewById(R.id.sleep_item_name);
		notic_name = (TextView) findViewById(R.id.notic_item_name);
		setting_name = (TextView) findViewById(R.id.setting_item_name);
		action_btn.setOnClickListener(this);
		sport_item.setOnClickListener(this);
		sleep_item.setOnClickListener(this);
		notic_item.setOnClickListener(this);
		setting_item.setOnClickListener(this);
		menu_layout = (RelativeLayout) findViewById(R.id.menu);
		out_point = (ImageView) findViewById(R.id.out_point);
		out_point.setOnClickListener(this);
		sport_item.setSelected(true);
		// Code 10 matches no tab, so the handler's default case loads sport as the first content.
		hanler.sendEmptyMessageDelayed(10, 50);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sport_item:

			menu_layout.setVisibility(View.GONE);
			clickCheck(0);
			item_index = 0;
			break;
		case R.id.sleep_item:

			menu_layout.setVisibility(View.GONE);
			clickCheck(1);
			item_index = 1;
			break;
		case R.id.action_btn:
			Intent intent=new Intent(this,CameraAty.class);
			startActivity(intent);
			// The camera screen is not a tab, so item_index keeps the tab shown before it.
			break;
		case R.id.notic_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(3);
			item_index = 3;
		
			break;
		case R.id.setting_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(4);
			item_index = 4;
		
			break;

		}
		// Every click posts item_index, including the camera button and out_point, and for those
		// two it reloads the tab already shown. clickCheck ran before item_index changed, so it
		// posted the old tab; both posts wait 50 ms and run in order, ending on the new tab.
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	View sub_view;

	private Handler hanler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message code is the tab index; startActivity under a fixed id gets the child for
			// that tab, and its decor view replaces whatever content_layout held.
			content_layout.removeAllViews();
			switch (msg.what) {

			case 0:
				sub_view = getLocalActivityManager()
						.startActivity(sport_action,
								new Intent(context, SportActivity.class))
						.getDecorView();
				break;
			case 1:
				sub_view = getLocalActivityManager()
						.startActivity(sleep_action,
								new Intent(context, SleepActivity.class))
						.getDecorView();
				break;
			case 3:
				sub_view = getLocalActivityManager()
						.startActivity(notic_action,
								new Intent(context, NoticActivity.class))
						.getDecorView();
				break;
			case 4:
				sub_view = getLocalActivityManager()
						.startActivity(setting_action,
								new Intent(context, SettingActivity.class))
						.getDecorView();
				break;
			default:
				sub_view = getLocalActivityManager()
						.startActivity(sport_action,
								new Intent(context, SportActivity.class))
						.getDecorView();
				break;
			}
			content_layout.removeAllViews();
			content_layout.addView(sub_view);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the highlight and, through clickCheck's post, reloads the tab content when this
		// screen comes back to the front.
		clickCheck(item_index);
	}

	public static final int REQUEST_ENABLE_BT = 2;

	private void showBLEDialog() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Does nothing on a device without an adapter or with Bluetooth already on.
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
		}
	}

	/**
	 * Clears every icon and greys every label, then marks the one for id in red; id 2 only selects
	 * the camera icon, which has no label. It posts item_index, not id, so the content shown
	 * follows the field.
	 */
	private void clickCheck(int id) {
		sleep_btn.setSelected(false);
		notic_btn.setSelected(false);
		setting_btn.setSelected(false);
		sport_btn.setSelected(false);
		action_btn.setSelected(false);
		sleep_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		notic_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		setting_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		sport_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		switch (id) {
		case 0:
			sport_btn.setSelected(true);
			sport_name.setTextColor(Color.rgb(195, 14, 46));
			break;
		case 1:
			sleep_btn.setSelected(true);
			sleep_name.setTextColor(Color.rgb(195, 14, 46));
			break;
		case 2:
			action_btn.setSelected(true);
			break;
		case 3:
			notic_btn.setSelected(true);
			notic_name.setTextColor(Color.rgb(195, 14, 46));
			break;
		case 4:
			setting_btn.setSelected(true);
			setting_name.setTextColor(Color.rgb(195, 14, 46));
			break;
		}
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database through a new SmaDao and clears the recorded current activity before
		// dropping the receiver.
		new SmaDao(getBaseContext()).closeDB();
		application.editCurActivity("");
		unregisterReceiver(bleConnetedListener);
	}

	/**
	 * Back presses in the current window; TIME_OUT resets it to 0.
	 */
	private int press_num = 0;
	private static final int TIME_OUT = 100;
	private Handler backHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				press_num = 0;
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// A second press before the reset closes all tracked activities and then this one.
		if (press_num >= 1) {
			ArrayList<Activity> actlist = LouisApplication.atyList;
			if (actlist != null && actlist.size() > 0) {
				for (Activity ac : actlist) {
					ac.finish();
				}
			}
			finish();
		} else {
			Toast.makeText(context,
					getResources().getString(R.string.back_press_message),
					80).show();
		}
		press_num++;
		// Each press starts its own 1.5 s timer, so a reset from an earlier press can close the
		// window sooner than 1.5 s after the latest press.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(1500);
				backHandler.sendEmptyMessage(TIME_OUT);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// The answer to showBLEDialog's enable request: refusing Bluetooth ends the app.
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		}
	}

	private void isBLESupported() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, getResources().getString(R.string.no_ble),
					80).show();
			ArrayList<Activity> actlist = LouisApplication.atyList;
			if (actlist != null && actlist.size() > 0) {
				for (Activity ac : actlist) {
					ac.finish();
				}
			}
		} else
			showBLEDialog();
	}

	/**
	 * Today's local date as an eight-digit number from the yyyyMMdd pattern, that is year times
	 * 10000 plus month times 100 plus day.
	 */
	public int getCurDate() {
		Calendar ca = Calendar.getInstance();
		int mYear = ca.get(Calendar.YEAR);
		int mMonth = ca.get(Calendar.MONTH);
		int mDay = ca.get(Calendar.DAY_OF_MONTH);
		ca.set(Calendar.DAY_OF_MONTH, mDay);
		Date dt = ca.getTime();
		DateFormat ft = new SimpleDateFormat("yyyyMMdd");

		return Integer.parseInt(ft.format(dt));
	}

}
