package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the MobTools UI handler (not served by any registry): hands a Message to a
 * Handler.Callback on the main thread.
 */
public class UIHandler {

	private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Object[] pair = (Object[]) msg.obj;
			Message inner = (Message) pair[0];
			((Handler.Callback) pair[1]).handleMessage(inner);
			return true;
		}
	});

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		Message copy = Message.obtain();
		copy.copyFrom(msg);
		return handler.sendMessage(handler.obtainMessage(0, new Object[] { copy, callback }));
	}

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}
}
