package com.syvitra.unit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks several runtime permissions at once and asks for the ones not granted.
 */
public class PermissionUtils {

	/**
	 * Reports through callBack whether all permissions are granted, or else the ones that are
	 * not: as turned down when the system would show a rationale for any of them, otherwise as
	 * turned down for good (which is also the answer before the first request). context must be
	 * an Activity unless everything is granted.
	 */
	public static void checkMorePermissions(Context context, String[] permissions,
			PermissionCheckCallBack callBack) {
		List<String> denied = notGranted(context, permissions);
		if (denied.isEmpty()) {
			callBack.onHasPermission();
			return;
		}
		boolean rationale = false;
		for (String permission : denied) {
			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
				rationale = true;
				break;
			}
		}
		String[] deniedArray = denied.toArray(new String[denied.size()]);
		if (rationale) {
			callBack.onUserHasAlreadyTurnedDown(deniedArray);
		} else {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedArray);
		}
	}

	/**
	 * Asks for those of permissions that are not granted; the answer comes to the activity's
	 * onRequestPermissionsResult with requestCode.
	 */
	public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
		List<String> denied = notGranted(activity, permissions);
		if (!denied.isEmpty()) {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
					requestCode);
		}
	}

	private static List<String> notGranted(Context context, String[] permissions) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied;
	}

	/**
	 * The outcome of checkMorePermissions.
	 */
	public interface PermissionCheckCallBack {

		void onHasPermission();

		void onUserHasAlreadyTurnedDown(String... permission);

		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}
}
