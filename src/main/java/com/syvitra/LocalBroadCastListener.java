/*
 * Turns two incoming broadcasts into app broadcasts. A pair_key of 32 or 33 on
 * "InteractActionString" becomes an "AskAction" carrying the loveshow or lovecall action_key.
 * "localAction" becomes "BleConnecting", carrying whether its ble extra was 1.
 */
package com.syvitra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvitra.ble.CmdKeyValue;

public class LocalBroadCastListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		String actionString = intent.getAction();
		if (actionString.equals("InteractActionString")) {// 配对操作返回值
			Intent askIntent = new Intent("AskAction");
			int code_key = intent.getIntExtra("pair_key", 0);
			// Any other key still sends AskAction, only without an action_key extra.
			if (code_key == 32) {
				askIntent.putExtra("action_key", CmdKeyValue.AskAction.loveshow);
			} else if (code_key == 33) {
				askIntent.putExtra("action_key", CmdKeyValue.AskAction.lovecall);
			}
			context.sendBroadcast(askIntent);
		} else if (actionString.equals("localAction")) {
			Intent bleIntent = new Intent("BleConnecting");
			boolean isConnected = intent.getIntExtra("ble", 0) == 1 ? true : false;
			// Only a disconnect is written to preferences. A missing ble extra defaults to 0 and
			// counts as disconnected.
			if (!isConnected) {
				preferences.edit().putBoolean("ble_connected", isConnected).commit();
			}
			bleIntent.putExtra("ble_conneted", isConnected);
			context.sendBroadcast(bleIntent);
		}
	}
}
