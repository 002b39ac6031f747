/*
 * Watches posted status-bar notifications and, when message notices are enabled in the shared
 * "sma" preferences, broadcasts an "AskAction" intent. It does so for packages flagged true under
 * their own package name and for two built-in messaging packages.
 */
package com.syvitra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.syvitra.ble.CmdKeyValue;

public class NotificationListenersReceiver extends NotificationListenerService {
    SharedPreferences preferences;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName().trim();
        Log.v("NotificationListenersReceiver","push app packageName  :"+pkg);
        if (pkg != null) {
            // The preferences are re-read on each notification, so a toggle saved by
            // LouisApplication applies to the very next one.
            preferences = this.getSharedPreferences("sma", Context.MODE_PRIVATE);
            boolean msg_notic = preferences.getBoolean("msg_notic", false);
            if(msg_notic) {
                boolean request = preferences.getBoolean(pkg, false);
                if (request ||pkg.equals("com.android.mms") || pkg.equals("com.samsung.android.messaging")) {
                    sendMessage();
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    public void sendMessage() {
        Intent msgrcv = new Intent("AskAction");
        msgrcv.putExtra("action_key",CmdKeyValue.AskAction.msg_notic_enable);
        // The payload is ten bytes, all zero, because new Java arrays are zero-filled.
        msgrcv.putExtra("message_btyes",new byte[10]);
        sendBroadcast(msgrcv);
    }
}
