/*
 * Handles the agree and decline buttons of a match-request notification. For either action it
 * cancels notification 110, takes the friend's account and nickname from the intent, and takes the
 * user's own account and nickname from the "sma" preferences. It then sets isAgree to 1 for agree
 * or 0 for decline and calls watchResponse. Other actions are ignored.
 */
package com.syvitra;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 进行通知栏通知按钮的消息接收监听
 */

public class ClickBroadCastReceiver extends BroadcastReceiver {
	private Context context;
	private String fAccount;
	private String uAccount;
	/**
	 * 1 means the request was accepted and 0 that it was declined; it is 0 until an action sets
	 * it.
	 */
	private int isAgree = 0;
	private String actionString;
	private String nickName;
	private String friendName;
	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		preferences = context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		String intentString = intent.getAction();
		if (intentString.equals("matchAsk_Agree") || intentString.equals("matchAsk_NAgree")) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(110);
			fAccount = intent.getStringExtra("friendAccount");
			uAccount = preferences.getString("account", "");
			friendName = intent.getStringExtra("FrnickName");
			nickName = preferences.getString("nickName", "sma");
			actionString = intent.getAction();
			if (actionString != null) {
				if (actionString.equals("matchAsk_Agree")) {
					isAgree = 1;
				} else if (actionString.equals("matchAsk_NAgree")) {
					isAgree = 0;
				}
			}
			watchResponse();
		}

	}

	public void watchResponse() {

	}

}
