package com.syvitra.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A time picker kept only as a field type of LongSitActivity; it draws nothing of its own.
 */
public class PickerView extends View {

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerView(Context context) {
		super(context);
	}
}
