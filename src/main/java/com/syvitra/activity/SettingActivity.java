/*
 * Shows the settings screen and runs the firmware upgrade of a bonded watch. Clicks open other
 * settings screens; the upgrade path goes from updateDialog through an "AskAction" broadcast, then
 * handleMessage case 8, then startScan, then DfuManager. The DfuManager callbacks drive the
 * progress dialog and end in exit(). Two receivers registered in onCreate and released in
 * onDestroy keep the Bluetooth icon and the firmware-version text current. Bond, connection and
 * version state live in the application object and are reread in onResume, while
 * firstEnterUpgradeMode and mPercentage are shared by the dialog, the message handler, a timeout
 * runnable and the DFU callbacks.
 */
package com.syvitra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.LouisApplication;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.SmaDao;
import com.syvitra.dfu.DfuManager;
import com.syvitra.dfu.DfuManagerCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Setting Activity
 * 
 * */
public class SettingActivity extends BaseActivity implements
		DfuManagerCallbacks {
	private static final String TAG = "TAG";
	private TextView push_setting, bond_tv, unbond_tv, aim_v, use_info;
	private ImageView blueIcon, header_icon;
	private TextView device_update_text, app_update_text, version_v;
	private RelativeLayout about_us, app_up, device_up, help; // Layout
	/**
	 * Redraws the Bluetooth icon whenever "action_update_ble_state" is broadcast; must stay
	 * registered until onDestroy.
	 */
	private BleListener bleListener;
	private TextView nickName_v, unbond_watch;
	private String nickName, header_url;
	private Context mcontext;
	/**
	 * Cached from application.getBonded() in onResume; onClick and setFirmVersion gate bond,
	 * unbond and upgrade actions on it.
	 */
	boolean hasBond = false;
	private SmaDao dao;
	private String userAccount;
	private String appLocalVersion;
	private DfuManager dfu;
	/**
	 * Last upload percentage written by onFileTranfering and set back to 0 by each message 8; the
	 * five-minute timeout in handleMessage treats a value of 0 or less as "no progress made".
	 */
	private int mPercentage;
	/** The scan for the bootloader that startScan runs; the timeout stops it too. */
	private BluetoothAdapter.LeScanCallback scanCallback;
	private MyProgressDialog myProgressDialog;
	private RelativeLayout out_app;
	private final int requestHeaderCode = 1;
	private final int requestUserInfoCode = 2;
	private final int NETWORKERROR = 5;
	private final int RESULTRROR = 6;
	/**
	 * Rewrites device_update_text from the stored device version when "FrimWareVersionResult" is
	 * broadcast.
	 */
	private FirmVersionReceiver firmVersionReceiver;
	/**
	 * Target firmware version; checkVersion offers an upgrade only when the watch's stored version
	 * sorts before this string.
	 */
	private String softWareVersion = "1.7.0";
	boolean firstEnterUpgradeMode; // 点击升级后置为true，进入OTA模式后重置为false
	/**
	 * Set true once HeaderSettingActivity returns, whatever its result, and cleared again on every
	 * onResume.
	 */
	private boolean up_header_icon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mcontext = this;
		userAccount = application.getAccount();
		initUI();
		// Both receivers are registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		bleListener = new BleListener();
		registerReceiver(bleListener, new IntentFilter(
				"action_update_ble_state"));
		firmVersionReceiver = new FirmVersionReceiver();
		registerReceiver(firmVersionReceiver, new IntentFilter(
				"FrimWareVersionResult"));
	}

	/**
	 * initUI
	 */
	private void initUI() {
		push_setting = (TextView) findViewById(R.id.push_setting);
		push_setting.setOnClickListener(this);
		bond_tv = (TextView) findViewById(R.id.watch_bond);
		bond_tv.setOnClickListener(this);
		unbond_tv = (TextView) findViewById(R.id.unbond_watch);
		unbond_tv.setOnClickListener(this);
		aim_v = (TextView) findViewById(R.id.aim_v);
		aim_v.setOnClickListener(this);
		use_info = (TextView) findViewById(R.id.user_info);
		use_info.setOnClickListener(this);
		blueIcon = (ImageView) findViewById(R.id.blue_icon);
		blueIcon.setOnClickListener(this);
		header_icon = (ImageView) findViewById(R.id.header_icon);
		header_icon.setOnClickListener(this);
		nickName_v = (TextView) findViewById(R.id.nickName);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		help = (RelativeLayout) findViewById(R.id.help_layout);
		about_us.setOnClickListener(this);
		help.setOnClickListener(this);
		device_up = (RelativeLayout) findViewById(R.id.device_update);
		device_up.setOnClickListener(this);
		app_up = (RelativeLayout) findViewById(R.id.app_update);
		app_up.setOnClickListener(this);
		app_update_text = (TextView) findViewById(R.id.app_update_text);
		device_update_text = (TextView) findViewById(R.id.device_update_text);
		version_v = (TextView) findViewById(R.id.version);
		// Called last so blueIcon is already bound before its drawable is set.
		updateBlueStutus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Get Watch State.
		hasBond = application.getBonded();

		// Nick Name
		nickName_v.setText(application.getNickName());

		// Version
		appLocalVersion = getLocalVersionCode();
		if (null != appLocalVersion && !"".equals(appLocalVersion)) {
			version_v.setText("V " + appLocalVersion);
		}
		// Runs even when the version is empty, giving "(label:)" with nothing after the colon.
		app_update_text.setText("("
				+ getResources().getString(R.string.app_up_localVersion) + ":"
				+ appLocalVersion + ")");
	
		
		// A stored device version of "sma" means no real number is known yet: the text is cleared
		// and, if bonded, a new request is sent. Any other value is shown as "V " plus that value.
		if("sma".equals(application.getBondedDeviceVersion())){
	
			if (hasBond)
				getFirmWareVersion();
			device_update_text.setText("");
		}
		else{
			device_update_text.setText("V " + application.getBondedDeviceVersion());
		}
		
		
		dao = new SmaDao(context);
		header_url = application.getHeaderIcon_url();
		// The avatar is loaded only when a stored path names an existing regular file; otherwise
		// the current image is kept.
		if (null != header_url && !"".equals(header_url)) {
			File file = new File(header_url);
			if (null != file && file.isFile()) {
				Bitmap bmp = BitmapFactory.decodeFile(header_url);
				header_icon.setImageBitmap(bmp);
			}
		}
		
		up_header_icon = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.header_icon:
			Intent intent = new Intent(SettingActivity.this,
					HeaderSettingActivity.class);
			startActivityForResult(intent, requestHeaderCode);
			break;
		case R.id.user_info:
			Intent user_Intent = new Intent(SettingActivity.this,
					UserInfoActivity.class);
			startActivity(user_Intent);
			break;
		case R.id.aim_v:
			startActivity(new Intent(SettingActivity.this,
					SportAimActivity.class));
			break;
		case R.id.push_setting:
			startActivity(new Intent(SettingActivity.this,
					PushSettingActivity.class));
			break;
		// hasBond picks between opening the bond screen and a toast saying a watch is already
		// bonded; unbond_watch below is the mirror case.
		case R.id.watch_bond:
			if (!hasBond)
				startActivity(new Intent(this, BondActivity.class));
			else
				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.has_bond), 80).show();
			break;
		case R.id.unbond_watch:
			if (hasBond)
				startActivity(new Intent(this, UnBondActivity.class));
			else
				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.has_unbond), 80)
						.show();
			break;
		// An upgrade needs all three conditions in order: bonded, connected, and checkVersion
		// true. Each failure shows its own toast.
		case R.id.device_update:
			if(hasBond){
				if (application.isConnected) {// is connected
					if(checkVersion())
						updateDialog();
					else
						Toast.makeText(mcontext,
								getResources().getString(R.string.upgrade_not_needupgrade), Toast.LENGTH_LONG)
								.show();
				} else {
					Toast.makeText(mcontext,
							getResources().getString(R.string.connet_notokay),
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(mcontext,
						getResources().getString(R.string.has_unbond),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.help_layout:
			Locale locale = getResources().getConfiguration().locale;
			
			Uri uri;
			// The language code decides between two help pages: any language ending in "zh" gets
			// the first, all others get the second.
			if (locale.getLanguage().endsWith("zh")) {
				uri = Uri.parse("http://www.smawatchusa.com/help");
			} else {
				uri = Uri.parse("http://www.smawatchusa.com/help3");
			}
					
			Intent help_intent = new Intent(
					Intent.ACTION_VIEW, uri);
			startActivity(help_intent);
			break;
		case R.id.about_us:
			startActivity(new Intent(SettingActivity.this,
					AboutUsActivity.class));
			break;
		}
	}
	
	/**
	 * Called for message 9. It handles only the "sma" placeholder; other stored versions are left
	 * to FirmVersionReceiver.
	 */
	private void setFirmVersion()
	{
		//此处设置Firm时，device_update_text的值,必须和receiver里面的一样
		if("sma".equals(application.getBondedDeviceVersion())){
			if (hasBond)
				getFirmWareVersion();
			else
				device_update_text.setText("");
		}
	}

	private void getFirmWareVersion() {
		// Sends the request as an "AskAction" broadcast with action_key 53; this activity reads no
		// direct reply.
		Intent intent = new Intent("AskAction");
		intent.putExtra("action_key", CmdKeyValue.AskAction.firmware);
		sendBroadcast(intent);
	}

	/**
	 * Unbond the watch then clear the clientID;
	 */
	private void clearClientID() {
		application.editClientID("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The avatar path is read again from the application, not from the returned intent, and
		// the image is reloaded only for RESULT_OK with non-null extras.
		if (requestCode == requestHeaderCode) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (null != extras) {
					header_url = application.getHeaderIcon_url();
					File file = new File(header_url);
					if (null != file && file.isFile()) {
						Bitmap bmp = BitmapFactory.decodeFile(header_url);
						header_icon.setImageBitmap(bmp);
					}
				}
			}
			up_header_icon = true;
			
		} else if (requestCode == requestUserInfoCode) {
			if (resultCode == RESULT_OK) {
				String nickName = data.getExtras().getString("nickname");
				if (null != nickName) {
					nickName_v.setText(nickName);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bleListener);
		unregisterReceiver(firmVersionReceiver);
	}

	private boolean checkVersion() {
		// Compares the numeric parts in turn, not the characters. For example "1.6.9" against
		// "1.7.0" differs at 6 versus 7, so the result is true and an upgrade is offered, while
		// "1.10.0" is newer; an equal version gives false.
		String deviceVersion = ((LouisApplication) getApplication())
				.getBondedDeviceVersion();
		if (compareVersion(deviceVersion, softWareVersion) < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares two versions "a.b.c" part by part as numbers, a missing part counting as 0. A
	 * version that is not a number, such as the "sma" placeholder, counts as not older.
	 */
	private int compareVersion(String version, String target) {
		String[] parts = version.split("\\.");
		String[] targets = target.split("\\.");
		try {
			for (int i = 0; i < targets.length; i++) {
				int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
				int aim = Integer.parseInt(targets[i]);
				if (part != aim)
					return part < aim ? -1 : 1;
			}
		} catch (NumberFormatException e) {
			// not a number, so not older
		}
		return 0;
	}

	private void updateDialog() {
		// A custom dialog reuses the delete-confirmation layout, with its three texts replaced by
		// upgrade wording.
		final Dialog diag = new Dialog(this, R.style.DeleteDialogStyle);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		diag.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) diag.findViewById(R.id.delete_content);
		TextView cancel = (TextView) diag.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) diag.findViewById(R.id.delete_submit);

		content.setText(getResources().getString(R.string.upgrade_needupgrade));
		cancel.setText(getResources().getString(
				R.string.upgrade__withhold_upgrade));
		submit.setText(getResources().getString(R.string.upgrade_now_upgrade));

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diag.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			// 点击进行升级
			@Override
			public void onClick(View v) {
				// OTA升级时是否断开连接后进行重连 ，重连进行DFU的标志
				if (firstEnterUpgradeMode == false) {
					// Marks that the user asked for the upgrade, so that handleMessage shows its
					// success toast only once for this request.
					firstEnterUpgradeMode = true;

				}
				Toast.makeText(
						mcontext,
						getResources().getString(
								R.string.upgrade__prepare_upgrade),
						Toast.LENGTH_LONG).show();
				// 通知WATCH进入系统升级模式
				Intent otaIntent = new Intent("AskAction");
				// The DFU scan does not start here; it waits for message 8 in handleMessage to say
				// whether the watch accepted.
				otaIntent.putExtra("action_key", CmdKeyValue.AskAction.system_ota);
				sendBroadcast(otaIntent);
				diag.dismiss();
			}
		});
		diag.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		// Message 8 carries "ota_key" and a "toothDevice" parcelable. It arms the timeout,
		// prepares DfuManager with this activity as its callbacks, waits one second and then
		// scans.
		case CmdKeyValue.MessageID.system_ota:
			Log.e(TAG, ">>>>CmdKeyValue.MessageID.system_ota");
			Bundle bundle = msg.getData();
			if (null != bundle) {
				boolean isOta = bundle.getBoolean("ota_key");
				if (isOta) {// Allow to enter the OTA MODE;
					// 进入OTA，升级固件操作，5分钟后，若升级未完成则超时处理
					mPercentage = 0;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Only when no transfer progress has been reported is the scan for the
							// bootloader stopped, the DFU link dropped and a failure shown. Any
							// progress above 0 lets the upgrade run past the five minutes.
							if (mPercentage <= 0) {
								if (null != scanCallback)
									BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
								dfu.disconnect();
								Toast.makeText(mcontext,
										R.string.upgrade__failed_msg,
										Toast.LENGTH_LONG).show();
							}
						}
					}, 300000);
					// Clearing the flag here means a later message 8 not started by the dialog
					// gives no success toast.
					if (firstEnterUpgradeMode == true) {
						firstEnterUpgradeMode = false;
						Toast.makeText(mcontext, R.string.upgrade__start_successful,
								Toast.LENGTH_LONG).show();

					}
					BluetoothDevice blue_tooth = (BluetoothDevice) bundle
							.getParcelable("toothDevice");
					final String watchType = application.getWatchType();
					if (null != watchType) {
						dfu = DfuManager.getDFUManager(mcontext);
						dfu.setGattCallbacks(this);
						if (null != blue_tooth) {
							BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							if (null != mBluetoothManager) {
								// The scan starts one second later, without holding the main thread.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										startScan();
									}
								}, 1000);
							}
						}
					} else {
						// With no watch type, the method returns false at once and skips
						// super.handleMessage.
						return result;
					}

				} else {// Not allow update at this time;
					Toast.makeText(mcontext,
							R.string.upgrade__start_failed,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 9:
			setFirmVersion();
			break;
		}

		// Every message that reaches here, including 8 and 9, is also passed to the base class,
		// whose return value becomes the result.
		result = super.handleMessage(msg);

		return result;
	}

	private void startScan() {
		final String address = application.getBondedDeviceAddress();
		final String watchType = application.getWatchType();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The bonded address from the application is used instead of the device in the message
		// bundle.
		final BluetoothDevice device = adapter.getRemoteDevice(address);

		if (null != device) {
			adapter.startLeScan(scanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {
					if (device != null) {
						// A scan result matches if its address equals the bonded address or that
						// address plus one; the first match resets DFU state, sets the watch type,
						// connects, and stops the scan.
						if (TextUtils.equals(device.getAddress(), addressPlus1(address)) || TextUtils.equals(device.getAddress(), address)) {
							Log.e(TAG, ">>>>6");
							dfu.resetStatus();
							dfu.checkwatchType(mcontext, watchType);
							dfu.connect(mcontext, device);
							adapter.stopLeScan(this);
						}
					}

				}
			});

		}
	}
	

	/**
	 * The three progress helpers post to the UI thread, so the DFU callbacks may call them from
	 * any thread.
	 */
	private void showUpdateProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myProgressDialog = new MyProgressDialog(SettingActivity.this);
				myProgressDialog.initDialog();
			}
		});
	}

	private void updateProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (null != myProgressDialog) {
					myProgressDialog.setProgress(mPercentage);
				}
			}
		});
	}

	private void closeProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (null != myProgressDialog) {
					myProgressDialog.colseDialog();
				}
			}
		});

	}



	@Override
	public void onFileTransferStarted() {
		showUpdateProgress();
	}

	@Override
	public void onFileTranfering(long sizeTransfered) {
		// Multiplies before dividing, in long arithmetic, so the integer percentage does not
		// truncate to 0. For example 51,200 bytes sent of 204,800 gives 5,120,000 / 204,800 = 25.
		mPercentage = (int) (sizeTransfered * 100 / dfu.getFileSize());// sizeTransfered字节长度

		updateProgressBar();
	}

	@Override
	public void onFileTransferCompleted() {
		// The toast and exit dialog are posted to the UI thread, while closeProgressBar posts its
		// own dismissal separately.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						mcontext,
						getResources().getString(
								R.string.upgrade__complete_upgrade),
						Toast.LENGTH_LONG).show();
				exit();
			}
		});

		closeProgressBar();
	}

	@Override
	public void onError(int error) {
		// Only codes 1 (file error) and 2 (write error) are handled; any other code shows nothing
		// and leaves the progress dialog open.
		switch (error) {
		case DfuManager.ERROR_FILE:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							mcontext,
							getResources().getString(
									R.string.upgrade__file_error),
							Toast.LENGTH_LONG).show();
				}
			});
			closeProgressBar();
			break;
		case DfuManager.ERROR_WRITE:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							mcontext,
							getResources().getString(
									R.string.upgrade__write_error),
							Toast.LENGTH_LONG).show();
				}
			});
			closeProgressBar();
			break;
		}
	}
	
	private void exit(){
		// The DFU file is removed before the dialog appears, so it is gone whichever button the
		// user picks.
		dfu.deletFile();
		Dialog diag = new AlertDialog.Builder(mcontext)
		.setTitle(
				getResources().getString(R.string.upgrade__outapp_title))
		.setMessage(
				getResources().getString(R.string.upgrade__outapp_msg))
		.setPositiveButton(
				getResources().getString(R.string.upgrade__outapp_pos),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 结束APP
						ArrayList<Activity> actlist = LouisApplication.atyList;
						if (null != actlist && actlist.size() > 0) {
							for (Activity ac : actlist) {
								ac.finish();
							}
						}
						application.editBonded(false);
						Intent unbond = new Intent();
						unbond.setAction("AskAction");
						unbond.putExtra("action_key", CmdKeyValue.AskAction.unbond_action);
						sendBroadcast(unbond);
						CmdKeyValue.BLE.isRun = false;
						BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE); 
						BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter(); 
						mBluetoothAdapter.disable();
						SettingActivity.this.finish();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.upgrade__outapp_neg),
				new DialogInterface.OnClickListener() {

					// The negative button does nothing: the app keeps running with the upgraded
					// watch still bonded.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		diag.show();
	}

	private class BleListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBlueStutus();
		}

	}

	/**
	 * Public and called from initUI and BleListener; it chooses one of two drawables from
	 * application.isConnected alone.
	 */
	public void updateBlueStutus() {
		Log.i("TAG", "updateBlueStutus >>>>" + application.isConnected);
		if (!application.isConnected)// Is not connected..
			blueIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.bluetooth_diconnect_icon));
		else // connected
			blueIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.bluetooth_connect_icon));
	}

	private class FirmVersionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extras are ignored; the text always comes from the version the
			// application has stored, with "sma" shown as empty, matching onResume.
			String firmWareVersion = application.getBondedDeviceVersion();
			if("sma".equals(firmWareVersion)){
				device_update_text.setText("");
			}
			else{
				device_update_text.setText("V " + firmWareVersion);
			}
		}

	}

	/**
	 * Returns the MAC address incremented by one, in colon-separated upper-case form.
	 */
	private String addressPlus1(String address) {
		// An empty or null address returns "", which no scanned device address can equal.
		if (TextUtils.isEmpty(address)) {
			return "";
		}

		String hex = address.replace(":", "");

		// Parsing accepts upper- or lower-case hex digits, and the +1 carries across bytes:
		// "AA:BB:CC:DD:EE:FF" gives 0xAABBCCDDEF00.
		long add_11 = Long.parseLong(hex, 16) + 1;

		// Pads to 12 hex digits so that leading zero bytes survive, for example 0x0000000000FF+1
		// becomes "000000000100".
		String hex_type_add = String.format("%012x", add_11);

		int len = hex_type_add.length() / 2;

		StringBuilder sb = new StringBuilder(hex_type_add);

		for (int i = 1; i < len; i++) {
			// Each earlier insert shifts later positions by one, hence i*2 plus (i-1): colons land
			// at 2, 5, 8, 11 and 14, so "aabbccddef00" becomes "aa:bb:cc:dd:ef:00" before
			// upper-casing.
			sb.insert(i * 2 + (i - 1), ":");
		}

		return sb.toString().toUpperCase();
	}
	/**
	 * Returns the package's versionName, which onResume shows as the app version, or "0.0" if the
	 * package lookup fails.
	 */
	private String getLocalVersionCode() {
		String localVersionName = "";

		String packfageName = this.getPackageName();

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packfageName, 0);
			localVersionName = packageInfo.versionName;
			int localVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			localVersionName = "0.0";
		}
		return localVersionName;

	}
}
