package com.syvitra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.ble.CmdKeyValue;

/**
 * Screen for choosing the watch to bond: it stores the watch type and hands on to
 * BondResultActivity, which starts the search.
 */
public class BondActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonding_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.man_watch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.man_watch:
			application.editWatchType(CmdKeyValue.NormalKey.manWatch);
			CmdKeyValue.BLE.firstBonded = true;
			startActivity(new Intent(this, BondResultActivity.class));
			finish();
			break;
		}
	}
}
