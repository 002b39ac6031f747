/*
 * Shows the given text as a short-duration toast from the given context.
 */
package com.syvitra.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class ShowToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
