/*
 * Shows the watch-bonding progress screen and keeps it in step with the Bluetooth service.
 * onResume starts BlueToothService and picks instructions by the stored watch type.
 * StartBondAction and BleConnecting broadcasts then rewrite the texts as bonding proceeds, and
 * handler messages open MainActivity on login or bond success. Leaving by the system back key, the
 * back button or the not-bond link clears the bonded flag in the application and the flags in
 * CmdKeyValue.BLE, then stops the service.
 */
package com.syvitra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.ble.BlueToothService;
import com.syvitra.ble.CmdKeyValue;

public class BondResultActivity extends BaseActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
	 * receiver leaks or unregistering throws IllegalArgumentException.
	 */
	private BleSearchListener receiver = new BleSearchListener();
	private IntentFilter filter;
	private ImageButton back_btn;
	private Button search_btn;
	private TextView bond_attention;
	private TextView notic_v;
	private TextView noBond;
	/**
	 * Created in onResume, which runs before any click, so it exists by the time stopAndBack or
	 * closeSearch passes it to stopService.
	 */
	private Intent serivce_intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bondrt_layout);

		noBond = (TextView) findViewById(R.id.not_bond);
		noBond.setOnClickListener(this);

		bond_attention = (TextView) findViewById(R.id.bond_attention);
		notic_v = (TextView) findViewById(R.id.bond_des);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		search_btn = (Button) findViewById(R.id.search_btn);

		filter = new IntentFilter();
		filter.addAction("StartBondAction");
		filter.addAction("FinishBond");
		filter.addAction("BleConnecting");

		registerReceiver(receiver, filter);

		ImageView mImageView = (ImageView) findViewById(R.id.progress_v);
		// The background of progress_v must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView
				.getBackground();
		mAnimationDrawable.start();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			stopAndBack();
			break;
		case R.id.not_bond:
			closeSearch();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopAndBack();
	}

	/**
	 * Same reset as stopAndBack, but it opens MainActivity instead of only finishing.
	 */
	private void closeSearch() {
		application.editBonded(false);
		CmdKeyValue.BLE.firstBonded = false;
		CmdKeyValue.BLE.bondNoResult= false;
		stopService(serivce_intent);
		gotoMain();
	}

	/**
	 * 停止搜索并且停止activity
	 */
	private void stopAndBack() {
		// Resets the persisted bonded flag and both shared static flags before stopping the
		// service, so none of them keeps bonding state after this screen closes.
		application.editBonded(false);
		CmdKeyValue.BLE.firstBonded = false;
		CmdKeyValue.BLE.bondNoResult= false;
		stopService(serivce_intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the start request is sent again each time the screen returns to
		// the foreground; the intent is kept for the later stopService calls.
		serivce_intent = new Intent(this, BlueToothService.class);
		startService(serivce_intent);
		String watch_type = application.getWatchType();

		// Only a watch type matching one of these branches changes the texts; any other value
		// keeps the layout's defaults.
		if (watch_type.equals("HEAD")
				|| watch_type.equals("HEAD")) {
			notic_v.setText(getResources().getString(R.string.man_bond_notic));
			bond_attention.setText(getString(R.string.unbond_attention_msg));
		} else if (watch_type.equals("HEAD")
				|| watch_type.equals("HEAD")) {
			notic_v.setText(getResources().getString(R.string.woman_bond_notic));
			bond_attention.setText(getString(R.string.unbond_attention_msg));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Both handled cases still reach the base handler below, so it sees every message too.
		switch (msg.what) {
		case CmdKeyValue.MessageID.login_msg:
			gotoMain();
			break;
		case CmdKeyValue.MessageID.bong_msg:
			// Clears the label so the bond_success background shows on its own before leaving.
			search_btn.setText("");
			search_btn.setBackgroundResource(R.drawable.bond_success);
			Toast.makeText(this, getResources().getString(R.string.bond_okay),
					90).show();
			gotoMain();
			break;
		default:
			break;
		}

		return super.handleMessage(msg);
	}

	private void gotoMain() {
		// finish removes this screen, so going back from MainActivity does not return to the
		// bonding view.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		application.editCurActivity("");
	}

	private class BleSearchListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();

			// Each action swaps in the texts for its bonding stage; actions not matched here,
			// FinishBond among them, change nothing.
			if (actionString.equals("StartBondAction")) {
				bond_attention.setText(getString(R.string.bondding_attention_msg));
				notic_v.setText(getString(R.string.bondding_watch_msg));
				search_btn.setText(getResources()
						.getString(R.string.bonding));

				// 手表正在连接蓝牙
			} else if (actionString.equals("BleConnecting")) {
				search_btn.setText(getResources().getString(
						R.string.ble_connet));
				//如果是男表
				if(application.getWatchType().equals("HEAD")||application.getWatchType().equals("HEAD")){
					notic_v.setText(getResources().getString(R.string.man_bond_notic));
				}else if(application.getWatchType().equals("HEAD")||application.getWatchType().equals("HEAD")){
					notic_v.setText(getResources().getString(R.string.woman_bond_notic));
				}
			}
		}
	}
}
