/*
 * Shows the about layout with the installed package's version name and closes on the back button;
 * the activity registers itself as the click listener, so BaseActivity must already implement
 * View.OnClickListener.
 */
package com.syvitra.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;

/**
 * About screen: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.app_version);
		try {
			// Looks up the app's own package; if that throws NameNotFoundException, the version
			// view keeps whatever text the layout gave it.
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
