/*
 * Dialog for picking repeat weekdays. It lists the names from the weekdays string array as
 * TimeField rows, pre-checks the days flagged in the array passed in, and lets rows be toggled by
 * tapping. Submit passes the adapter's day array to the WeekSelectListener, and cancel calls
 * cancelSetting; both then call dismissListener and close the dialog. setWeekListener must be
 * called before either button is pressed, because onClick uses the listener without a null check.
 */
package com.syvitra.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alravia.watch.R;
import com.syvitra.adapter.TimeField;
import com.syvitra.adapter.WeekAdapter;

import java.util.ArrayList;

public class WeekDialog extends Dialog implements View.OnClickListener {
	private Button cancel, submit;
	private WeekSelectListener weekListener;
	private ListView weekList;
	private WeekAdapter weekAdpater;
	ArrayList<TimeField> wklist = new ArrayList<TimeField>();
	private String[] weekArray;

	public WeekDialog(Context context, int[] weeks) {
		super(context);
		this.setTitle(R.string.reapte_btn);
		this.setContentView(R.layout.week_day_layout);
		cancel = (Button) findViewById(R.id.cancel_btn);
		submit = (Button) findViewById(R.id.submit_btn);
		cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		weekList = (ListView) findViewById(R.id.week_list);

		weekArray = context.getResources().getStringArray(R.array.weekdays);
		for (int j = 0; j < weekArray.length; j++) {
			TimeField entity = new TimeField();
			entity.setWeek(weekArray[j]);
			// Each row's id is its index in the string array, cast to byte.
			entity.setId((byte) j);
			wklist.add(entity);
		}

		weekAdpater = new WeekAdapter(context, wklist, new int[8]);

		weekList.setAdapter(weekAdpater);
		weekList.setOnItemClickListener(new ItemListener());

		// A null weeks array leaves every row unchecked.
		if (weeks != null)
			updateWeekDialog(weeks);
	}

	/**
	 * Reads weeks[0] through weeks[6], so weeks needs at least seven entries and the list at least
	 * seven rows. A value of 1 checks the row and any other value leaves it as it is, so this
	 * method only adds checks.
	 */
	public void updateWeekDialog(int[] weeks) {
		ArrayList<TimeField> tlist = weekAdpater.getWeekList();
		if (weeks[0] == 1)
			tlist.get(0).setChecked(true);
		if (weeks[1] == 1)
			tlist.get(1).setChecked(true);
		if (weeks[2] == 1)
			tlist.get(2).setChecked(true);
		if (weeks[3] == 1)
			tlist.get(3).setChecked(true);
		if (weeks[4] == 1)
			tlist.get(4).setChecked(true);
		if (weeks[5] == 1)
			tlist.get(5).setChecked(true);
		if (weeks[6] == 1)
			tlist.get(6).setChecked(true);

		weekAdpater.updateAdapter(tlist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			weekListener.cancelSetting();
			weekListener.dismissListener();
			dismiss();
			break;
		case R.id.submit_btn:
			TimeField tfield = new TimeField();
			int[] weekdays = weekAdpater.getDayFiled();
			// The array returned by getTimeField is not used.
			weekListener.getTimeField(weekdays);
			weekListener.dismissListener();
			dismiss();
			break;
		}
	}

	public static interface WeekSelectListener {
		public int[] getTimeField(int[] df);

		public void dismissListener();

		public void cancelSetting();
	}

	public WeekSelectListener getWeekListener() {
		return weekListener;
	}

	public void setWeekListener(WeekSelectListener wl) {
		this.weekListener = wl;
	}

	private class ItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			ImageButton check_btn = (ImageButton) v
					.findViewById(R.id.check_btn);
			// The row's check button selection state decides whether the tap checks or unchecks
			// it.
			if (check_btn.isSelected()) {
				weekAdpater.selectItem(position, false);
			} else {
				weekAdpater.selectItem(position, true);
			}
		}

	}
}
