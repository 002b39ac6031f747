/*
 * Common base for the app's activities. On creation it hides the title bar, passes the current
 * language to LouisApplication, registers a BLEBroadcastReceiver for the BLE result actions and
 * adds itself to LouisApplication.atyList; onDestroy undoes both the registration and the list
 * entry. The receiver reports through mHandler, which re-posts each known code via UIHandler with
 * this activity as the Handler.Callback, so the codes arrive in handleMessage. Each onResume
 * re-checks BLE support and records in CmdKeyValue.BLE.ble_hasOpen whether the adapter is on.
 * Share callbacks post their result codes through the same UIHandler route.
 */
package com.syvitra;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.syvitra.ble.BLEBroadcastReceiver;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.ble.GattCallBacks;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class BaseActivity extends Activity implements GattCallBacks,
		View.OnClickListener, Handler.Callback {

	public LouisApplication application;

	/**
	 * Forwarded to the application in onCreate only when it is non-null and non-empty;
	 * getClient_id returns it.
	 */
	private String client_id;
	private BLEBroadcastReceiver receiver;
	private IntentFilter filter;

	public Context context;

	private final String appKey = "YOUR_SHARESDK_APP_KEY";

	@Override
	public void onClick(View v) {

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, which is why this
		// comes right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		application = (LouisApplication) this.getApplication();
		// The application receives only a boolean: true for a Chinese locale, false for any other.
		application.editLanguage(isZh());
		if (client_id != null && !client_id.equals("")) {
			application.editClientID(client_id);
		}
		receiver = new BLEBroadcastReceiver();
		filter = new IntentFilter();
		filter.addAction("BondingActionResult");
		filter.addAction("UnBondingActionResult");
		filter.addAction("LoginActionResult");
		filter.addAction("OTAActionResult");
		filter.addAction("UnBondingActionResult");
		filter.addAction("ContalActionResult");
		filter.addAction("ClockListActionString");
		filter.addAction("SportActionResult");
		filter.addAction("BatteryActionResult");
		filter.addAction("localAction");
		// The receiver is given mHandler before it is registered, so every broadcast it handles
		// can be relayed to this activity.
		receiver.setmHandler(mHandler);

		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws.
		registerReceiver(receiver, filter);
		// Every created activity is added to the application-wide list; onDestroy removes it.
		LouisApplication.atyList.add(this);

	}

	/**
	 * 判断是不是中文环境
	 * 
	 * @return 判断现在的语言是不是中文
	 */
	private boolean isZh() {
		// Reads the configuration locale. The test is endsWith, so the language code "zh" gives
		// true and "en" gives false.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a Bluetooth change made while the activity was paused is picked
		// up.
		checkBleSupport();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Receives the messages re-posted through UIHandler. Code 0 does nothing here, and every
		// code returns false.
		switch (msg.what) {
		case 0:
			break;

		}
		return false;
	}

	/**
	 * Relays receiver codes to handleMessage via UIHandler. Codes 0, 1, 10 and 16 are re-sent as
	 * empty messages with the same code, and 11 and 12 are both sent as code 0. Codes 2, 5, 6, 7,
	 * 8 and 9 are copied into a new Message that keeps the code and the received Bundle. Any other
	 * code is dropped.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UIHandler.sendEmptyMessage(0, BaseActivity.this);
				break;
			case 1:
				UIHandler.sendEmptyMessage(1, BaseActivity.this);
				break;
			case 2: {
				// A new Message is built instead of re-sending msg, because the received one is
				// still being dispatched by this Handler.
				Message sportMsg = new Message();
				sportMsg.what = 2;
				Bundle spbundle = msg.getData();
				sportMsg.setData(spbundle);
				UIHandler.sendMessage(sportMsg, BaseActivity.this);
			}
				break;
			case 5: {
				Message dispatchMsg = new Message();
				dispatchMsg.what = 5;
				Bundle data = msg.getData();
				dispatchMsg.setData(data);
				UIHandler.sendMessage(dispatchMsg, BaseActivity.this);
				break;
			}
			case 6: {
				Message clockMsg = new Message();
				clockMsg.what = 6;
				Bundle clbundle = msg.getData();
				clockMsg.setData(clbundle);
				UIHandler.sendMessage(clockMsg, BaseActivity.this);
				break;
			}
			case 7: {
				Message batteryMsg = new Message();
				batteryMsg.what = 7;
				Bundle battery_bundle = msg.getData();
				batteryMsg.setData(battery_bundle);
				UIHandler.sendMessage(batteryMsg, BaseActivity.this);
				break;
			}
			case 8: {
				Message otaMsg = new Message();
				otaMsg.what = 8;
				Bundle ota_bundle = msg.getData();
				otaMsg.setData(ota_bundle);
				UIHandler.sendMessage(otaMsg, BaseActivity.this);
				break;
			}
			case 9: {
				Message bleMsg = new Message();
				bleMsg.what = 9;
				Bundle ble_bundle = msg.getData();
				bleMsg.setData(ble_bundle);
				UIHandler.sendMessage(bleMsg, BaseActivity.this);
				break;
			}
			case 10:
				UIHandler.sendEmptyMessage(10, BaseActivity.this);
				break;
			case 11:
				// Codes 11 and 12 arrive in handleMessage as 0, so there they cannot be told apart
				// from code 0.
				UIHandler.sendEmptyMessage(0, BaseActivity.this);
				break;
			case 12:
				UIHandler.sendEmptyMessage(0, BaseActivity.this);
				break;
			case 16:
				UIHandler.sendEmptyMessage(16, BaseActivity.this);
				break;
			}
		}
	};

	/**
	 * Kills the process outright when the device lacks the BLE feature. Otherwise ble_hasOpen is
	 * false only when an adapter exists and is disabled; a null adapter leaves it true.
	 */
	private void checkBleSupport() {
		PackageManager pm = this.getPackageManager();
		boolean isSupport = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (!isSupport) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}else {
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
				CmdKeyValue.BLE.ble_hasOpen = false;
			}else{
				CmdKeyValue.BLE.ble_hasOpen = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		LouisApplication.atyList.remove(this);
	}

	public static String SHARE_IMAGE;
	private static final String FILE_NAME = "/share_pic.jpg";

	/**
	 * Chooses the share image path: the external storage root when it is mounted and exists,
	 * otherwise the app's internal files directory, with /share_pic.jpg appended either way.
	 * GetandSaveCurrentImage writes to SHARE_IMAGE, so this must run first.
	 */
	private void initImagePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			SHARE_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
		} else {
			SHARE_IMAGE = getApplication().getFilesDir().getAbsolutePath() + FILE_NAME;
		}
	}

	/**
	 * The what values the share listener sends: 0 for error, 1 for complete and 2 for cancel.
	 * mHandler also relays codes 0 to 2 to the same handleMessage.
	 */
	private final int cancel_code = 2;
	private final int error_code = 0;
	private final int complete_code = 1;

	/**
	 * @Description : 获取当前页面的截图并且将截图保存。
	 */
	private void GetandSaveCurrentImage() {
		// 构建Bitmap
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// 获取屏幕
		View decorview = this.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		// The decor view's drawing cache replaces the blank bitmap created above, so the saved
		// image is what is currently on screen.
		Bmp = decorview.getDrawingCache();

		// 图片路径和名称
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		String SavePath = SHARE_IMAGE;
		try {
			File file = new File(SavePath);
			if (!file.exists()) {
				// 创建文件
				file.createNewFile();
			}
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			if (fos != null) {
				// Writes PNG data to the share_pic.jpg path. Any IO failure is only printed, and
				// the method returns normally.
				Bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);

				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single Message instance is shared by all three listener callbacks; each callback
	 * overwrites its what before posting it.
	 */
	private Message msg = new Message();

	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			msg.what = error_code;
			UIHandler.sendMessage(msg, BaseActivity.this);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			msg.what = complete_code;
			UIHandler.sendMessage(msg, BaseActivity.this);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			msg.what = cancel_code;
			UIHandler.sendMessage(msg, BaseActivity.this);
		}
	};

	public String getClient_id() {
		return client_id;
	}
}
