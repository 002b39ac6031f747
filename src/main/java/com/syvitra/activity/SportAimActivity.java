/*
 * Lets the user pick a daily step goal on a circular dial and shows the distance and calories that
 * goal implies. The dial position drives steps (position × 300), countDistanceAndCalories turns
 * steps into mdistance and mcalories, and a message to the handler pushes all three onto the text
 * views. onResume loads the stored aim for the account, or stores the default one. The submit
 * button saves the goal, the dial position and the derived figures, then broadcasts the new step
 * count before closing.
 */
package com.syvitra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.UserEntity;
import com.syvitra.unit.CircularSeekBarPion;

import java.text.DecimalFormat;

public class SportAimActivity extends Activity implements CircularSeekBarPion.OnSeekChangeListener, View.OnClickListener {

	/**
	 * Goal in steps; the default 30000 corresponds to dial position 100.
	 */
	private int steps = 30000;
	private CircularSeekBarPion circularSeekBarPion;
	private int progress=0;
	private TextView distence, distanceUnit, steps_v, calories, sport_num;
	private LouisApplication application;
	private UserEntity user;
	private String account;
	private SmaDao dao;
	private ImageView back_btn;
	private ImageButton submit_btn;
	private AimEntity aimEntity=new AimEntity();
	/**
	 * Message code the handler answers by refreshing every label from steps, mdistance and
	 * mcalories.
	 */
	private final int sport_aim=0;
	/**
	 * Derived from steps by countDistanceAndCalories and read by both the handler and the submit
	 * path.
	 */
	float mdistance, mcalories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_aim_layout);
		initUI();	
	}

	@Override
	public void onProgressChange(CircularSeekBarPion view, int newProgress) {
		// Each dial step is worth 300 steps, so position 40 gives 12000 steps.
		steps = view.getProgress() * 300;
		progress=view.getProgress();
		countDistanceAndCalories();
		// Labels are refreshed through the handler rather than set here directly.
		handler.sendEmptyMessage(sport_aim);
	}

	/**
	 * Distance in km is 0.73 per 1000 steps when getGender() is 1, else 0.67. Calories are weight
	 * × 0.53 × distance / 1.6, with weight scaled by 2.2 when getUnit() is 1. Example: 30000
	 * steps, gender 1, unit 1, weight 60 gives 21.9 km and about 957.6.
	 */
	private void countDistanceAndCalories() {
		if (application.getUnit() == 1) {
			if (application.getGender() == 1) {
				mdistance = (float) (0.73 * steps / 1000f);
				mcalories = (float) (application.getWeight() * 2.2 * 0.53 * (mdistance / 1.6));
			} else {
				mdistance = (float) (steps * 0.67 / 1000f);
				mcalories = (float) (application.getWeight() * 2.2 * 0.53 * (mdistance / 1.6));
			}
		} else {
			if (application.getGender() == 1) {
				mdistance = (float) (0.73 * steps / 1000f);
				mcalories = (float) (application.getWeight() * 0.53 * (mdistance / 1.6));
			} else {
				mdistance = (float) (steps * 0.67 / 1000f);
				mcalories = (float) (application.getWeight() * 0.53 * (mdistance / 1.6));
			}
		}

	}

	private void initUI() {
		application = (LouisApplication) getApplication();
		account = application.getAccount();
		circularSeekBarPion = (CircularSeekBarPion) findViewById(R.id.seek_bar);
		circularSeekBarPion.setSeekBarChangeListener(this);
		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		distanceUnit = (TextView) findViewById(R.id.distance_unit);
		steps_v = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		sport_num = (TextView) findViewById(R.id.step_aim);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		submit_btn = (ImageButton) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		user = dao.getUserInfo(account);
		AimEntity aimObject=getAimValue();
		if(aimObject!=null){
			aimEntity=aimObject;
			sport_num.setText(String.valueOf(aimEntity.getSteps()));
			steps=aimEntity.getSteps();
			countDistanceAndCalories();
			int showPro=0;
			if(aimEntity==null||aimEntity.getSteps()<=0){
				showPro=0;
				circularSeekBarPion.setProgress(0);
			}else{
				// The dial restores the position saved on submit, not one derived from the stored
				// steps.
				showPro=application.getProgress();
				circularSeekBarPion.setProgress(showPro);	
			}
			
			handler.sendEmptyMessage(sport_aim);
		}else{
			// No aim is stored for this account yet, so one is created from the default AimEntity,
			// and the dial shows the default goal with its distance and calories.
			dao.addAim(account, aimEntity);
			// With the default goal, 30000 / 300 puts the dial at 100.
			circularSeekBarPion.setProgress(steps / 300);
		}
	}
	
	private AimEntity getAimValue(){
		
		return dao.getAim(account);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sport_aim:
				DecimalFormat fnum = new DecimalFormat("##0.0");
				if (application.getUnit() == 1) {
					distence.setText(fnum.format(mdistance));
					distanceUnit.setText(getString(R.string.distance_unit));
				} else {
					// Any unit other than 1 shows miles, dividing the km figure by 1.609, so 21.9
					// km shows as 13.6.
					distence.setText(fnum.format(convertToMile(mdistance)));
					distanceUnit.setText(getString(R.string.distance_mile));
				}
				steps_v.setText(String.valueOf(steps));
				calories.setText(fnum.format(mcalories));
				sport_num.setText(String.valueOf(steps));
				break;
			}
		}
	};

	public static double convertToMile(float km) {
		return km / 1.609;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit_btn:
			//存储数据
			application.editProgress(progress);
			aimEntity.setAccount(account);
			aimEntity.setCalories(mcalories);
			aimEntity.setDistance(mdistance);
			aimEntity.setSteps(steps);
			// Updates the aim that onResume either loaded or added for this account.
			dao.modifyAim(account, aimEntity);
			
			// broadcast the new step goal
			Intent intent = new Intent("AskAction");
			intent.putExtra("action_key", CmdKeyValue.AskAction.step_aim);
			intent.putExtra("steps",steps);
			// Receivers registered for "AskAction" get the step_aim key and the new goal in
			// "steps".
			sendBroadcast(intent);
			
			finish();
			break;
		case R.id.back_btn:
		finish();	
		break;
		}
	}

}
