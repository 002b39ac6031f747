/*
 * Shows and edits the user's profile (nickname, birthday, height, weight, gender and unit system),
 * backed by values kept on LouisApplication. onResume reloads the fields each time the screen
 * appears and picks an editable save mode or a read-only modify mode; the save button writes the
 * fields back through saveData. The gender and unit toggles act differently on first login: there
 * they fill height and weight with per-gender defaults, otherwise they flip the flag and convert
 * whatever is typed. The gender and unit fields are state shared by onResume, both toggles and
 * saveData.
 */
package com.syvitra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.UserEntity;
import com.ta.utdid2.android.utils.StringUtils;

public class UserInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private EditText nickname_tv;
	private EditText brithday_tv;
	private EditText high_tv;
	private EditText weight_tv;
	private Button modify_btn;
	private Button save_btn;
	private LinearLayout gender_female;
	private LinearLayout gender_male;
	private LinearLayout unit_kg;
	private LinearLayout unit_lm;
	private LinearLayout gender_set;
	private LinearLayout unit_set;
	private String userAccount;
	private String header_url;
	private TextView weight_unit;
	private TextView hight_unit;
	private String  nickName;
	private String  brithday;
	private String  client_id;
	// 1 代表'男'
	/*
	 * '女'
	 */
	private int gender;
	private float weight;
	private float high;
	/**
	 * 1 selects metric labels (kg); any other value selects inches and lbs. Flipped by the unit
	 * row and stored by saveData.
	 */
	private int  unit;
	private SmaDao dao;
	private LouisApplication application;
	private Context context;
	/**
	 * Per-gender defaults in cm and kg, used by the first-login toggles; onResume overwrites the
	 * pair for the current gender with the stored height and weight when not on first login.
	 */
	private float hightForFemal = 165;
	private float weightForFemale = 63;
	private float hightForMale = 175; 
	private float weightForMale = 77;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.user_info_layout);
	    context = this;
	    dao = new SmaDao(this);
	    application = (LouisApplication) getApplication();
		userAccount = application.getAccount();
		header_url = application.getHeaderIcon_url();
	    initUI();
	}
	
	public void initUI(){
		weight_unit = (TextView) findViewById(R.id.weight_unit);
		hight_unit = (TextView) findViewById(R.id.hight_unit);				

		gender_female = (LinearLayout) findViewById(R.id.gender_female);
		gender_male = (LinearLayout) findViewById(R.id.gender_male);
		
		unit_kg = (LinearLayout) findViewById(R.id.unit_kg);
		unit_lm = (LinearLayout) findViewById(R.id.unit_lm);
		
		gender_set = (LinearLayout) findViewById(R.id.gender_set);
		unit_set = (LinearLayout) findViewById(R.id.unit_set);
		gender_set.setOnClickListener(this);
		unit_set.setOnClickListener(this);

		
		nickname_tv = (EditText) findViewById(R.id.nickname);
		brithday_tv = (EditText) findViewById(R.id.brithday);
		high_tv     = (EditText) findViewById(R.id.high);
		weight_tv   = (EditText) findViewById(R.id.weight);
		modify_btn = (Button)   findViewById(R.id.modify_btn);
		save_btn   = (Button)   findViewById(R.id.save_btn);
		
		save_btn.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On first login only the save button is offered; otherwise the stored modified flag
		// chooses between the editable and read-only modes.
		if(application.isFirstLogined()){
			save_btn.setVisibility(View.VISIBLE);
			modify_btn.setVisibility(View.GONE);
		}else{
			// gender here still holds the value from the previous resume (0 on the first), because
			// it is reloaded from the application only further down.
			if(gender==1)
			{hightForMale = application.getHigh();
			weightForMale = application.getWeight();
			} else {
			hightForFemal = application.getHigh();
			weightForFemale = application.getWeight();
			}
			
			boolean modified = application.isModified();
			// The nickname field is filled only in the read-only branch.
			if(!modified){
				editEnable(true);
				save_btn.setVisibility(View.VISIBLE);
				modify_btn.setVisibility(View.GONE);
			}else{
				nickname_tv.setText(application.getNickName());
				editEnable(false);
				save_btn.setVisibility(View.GONE);
				modify_btn.setVisibility(View.VISIBLE);
			}
		}
		
		brithday_tv.setText(application.getBrithday());
		// Concatenating a float gives text such as "175.0".
		high_tv.setText(""+application.getHigh());
		weight_tv.setText(""+application.getWeight());
		
		gender = application.getGender();
		unit   = application.getUnit();
		
		// Only 1 shows the male indicator; any other value shows female.
		if(gender == 1){
			gender_female.setVisibility(View.GONE);
			gender_male.setVisibility(View.VISIBLE);
		}else{
			gender_female.setVisibility(View.VISIBLE);
			gender_male.setVisibility(View.GONE);
		}
		
		if(unit == 1){
			unit_lm.setVisibility(View.GONE);
			unit_kg.setVisibility(View.VISIBLE);
			hight_unit.setText(getResources().getString(R.string.hight_unit));
			weight_unit.setText(getResources().getString(R.string.kg));
		}else{
			unit_kg.setVisibility(View.GONE);
			unit_lm.setVisibility(View.VISIBLE);
			hight_unit.setText(getResources().getString(R.string.inch));
			weight_unit.setText(getResources().getString(R.string.lbs));
		}
	}
	
	private void initUserInfo(UserEntity user){
		if(user.getSex().intValue() == 1){
			gender_female.setVisibility(View.GONE);
			gender_male.setVisibility(View.VISIBLE);
		}else{
			gender_female.setVisibility(View.VISIBLE);
			gender_male.setVisibility(View.GONE);
		}
		
		if(user.getUnit()==1){
			unit_lm.setVisibility(View.GONE);
			unit_kg.setVisibility(View.VISIBLE);
			hight_unit.setText(getResources().getString(R.string.hight_unit));
			weight_unit.setText(getResources().getString(R.string.kg));
		}else{
			unit_kg.setVisibility(View.GONE);
			unit_lm.setVisibility(View.VISIBLE);
			hight_unit.setText(getResources().getString(R.string.inch));
			weight_unit.setText(getResources().getString(R.string.lbs));
		}
		
		nickname_tv.setText(user.getNickName());
		brithday_tv.setText(user.getAge()+"");
		high_tv.setText(user.getHight()+"");
		weight_tv.setText(user.getWeight()+"");
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * save the user info
	 */
	private void saveData(){ 
		// Each text field is stored only when its trimmed text is non-empty; non-numeric height or
		// weight makes Float.parseFloat throw NumberFormatException. Gender, unit, the modified
		// flag and the cleared first-login flag are written every time, so the next onResume opens
		// in read-only mode.
		if(!StringUtils.isEmpty(nickname_tv.getText().toString().trim()))
		application.editNickName(nickname_tv.getText().toString().trim());
		if(!StringUtils.isEmpty(brithday_tv.getText().toString().trim()))
		application.editBrithday(brithday_tv.getText().toString().trim());
		if(!StringUtils.isEmpty(high_tv.getText().toString().trim()))
		application.editHigh(Float.parseFloat(high_tv.getText().toString().trim()));
		if(!StringUtils.isEmpty(weight_tv.getText().toString().trim()))
		application.editWeight(Float.parseFloat(weight_tv.getText().toString().trim()));
		application.editGender(gender);
		application.editUnit(unit);
		application.editModified(true);
		application.editIsFirstLogined(false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case  R.id.gender_set:
				// On first login the toggle also replaces height and weight with the other
				// gender's defaults; later it only flips the flag and leaves the typed values
				// alone.
				if(application.isFirstLogined()){
					setDefaultWeightAndHeight();
				}else{
					if(gender==1){
					gender_female.setVisibility(View.VISIBLE);
					gender_male.setVisibility(View.GONE);
					gender = 0;
					}
					else{
						gender_female.setVisibility(View.GONE);
						gender_male.setVisibility(View.VISIBLE);
						gender = 1;
					}
					
				}
				break;
			case R.id.unit_set:
				// Both fields are read before converting; an empty field is left empty, and
				// Float.valueOf throws on non-numeric text.
				String mWeight = weight_tv.getText().toString().trim();
				String mHight = high_tv.getText().toString().trim();
				// On first login the typed values are ignored and defaults are filled instead.
				// Otherwise, for example, metric 70 kg and 175 cm become "154.0" lbs and "69.0"
				// in, and switching back gives 154 × 0.4535924 ≈ 69.85 → "70.0" and 69 × 2.54 =
				// 175.26 → "175.0".
				if(application.isFirstLogined()){
					countDefaultWeightAndHeight();
				}else{
					if(unit == 1){
					unit_kg.setVisibility(View.GONE);
					unit_lm.setVisibility(View.VISIBLE);
					hight_unit.setText(getResources().getString(R.string.inch));
					weight_unit.setText(getResources().getString(R.string.lbs));
					unit = 0;
					//体重和身高单位进制转换
					
	                if(!StringUtils.isEmpty(mWeight))
	                weight_tv.setText(convertToLbs(Float.valueOf(mWeight))+"");
	                if(!StringUtils.isEmpty(mHight))
	                high_tv.setText(convertToInch(Float.valueOf(mHight))+"");
				
					}		
					else{
						unit_lm.setVisibility(View.GONE);
						unit_kg.setVisibility(View.VISIBLE);
						hight_unit.setText(getResources().getString(R.string.cm));
						weight_unit.setText(getResources().getString(R.string.kg));
						unit = 1;
						//体重和身高单位进制转换
		                if(!StringUtils.isEmpty(mWeight))
		                weight_tv.setText(convertToKg(Float.valueOf(mWeight))+"");
		                if(!StringUtils.isEmpty(mHight))
		                high_tv.setText(convertToCm(Float.valueOf(mHight))+"");
					}
				}
				
				break;
			case R.id.modify_btn:
				// Only unlocks the fields; nothing is stored until save.
				editEnable(true);
				save_btn.setVisibility(View.VISIBLE);
				modify_btn.setVisibility(View.GONE);
				break;
			case R.id.save_btn:
				// The fields are locked and the buttons swapped before saveData runs.
				editEnable(false);
				save_btn.setVisibility(View.GONE);
				modify_btn.setVisibility(View.VISIBLE);
				saveData();
				break;
		}
	}
	/**
	 * Flips unit and shows the current gender's defaults in the new system: male 77 kg and 175 cm
	 * become 169.76 → 170 lbs and 68.9 → 69 in, while switching to metric shows the stored numbers
	 * directly as "77.0" and "175.0".
	 */
	private void countDefaultWeightAndHeight() {
	if(unit == 1){
			unit_kg.setVisibility(View.GONE);
			unit_lm.setVisibility(View.VISIBLE);
			hight_unit.setText(getResources().getString(R.string.inch));
			weight_unit.setText(getResources().getString(R.string.lbs));
			unit = 0;
			if(gender==1){
	 		weight_tv.setText(convertToLbs(weightForMale)+"");
			high_tv.setText(convertToInch(hightForMale)+"");
			} else {
			weight_tv.setText(convertToLbs(weightForFemale)+"");
			high_tv.setText(convertToInch(hightForFemal)+"");
			}
		}		
	else{
				unit_lm.setVisibility(View.GONE);
				unit_kg.setVisibility(View.VISIBLE);
				hight_unit.setText(getResources().getString(R.string.cm));
				weight_unit.setText(getResources().getString(R.string.kg));
				unit = 1;
				if(gender==1){
				weight_tv.setText(weightForMale+"");
				high_tv.setText(hightForMale+"");
				} else {
				weight_tv.setText(weightForFemale+"");
				high_tv.setText(hightForFemal+"");
				}
			}
}

/**
 * Flips gender and loads the newly chosen gender's defaults in the current unit system: female in
 * imperial gives 63 × 2.2046226 ≈ 138.9 → 139 lbs and 165 × 0.3937 ≈ 64.96 → 65 in.
 */
private void setDefaultWeightAndHeight() {
	if(unit ==1){
		if(gender==1){
		gender_female.setVisibility(View.VISIBLE);
		gender_male.setVisibility(View.GONE);
		weight_tv.setText(weightForFemale+"");
		 high_tv.setText(hightForFemal+"");
		gender = 0;
		} else {
		gender_female.setVisibility(View.GONE);
		gender_male.setVisibility(View.VISIBLE);
		weight_tv.setText(weightForMale+"");
		 high_tv.setText(hightForMale+"");
		gender = 1;
		}
	}else {
		if(gender==1){
		gender_female.setVisibility(View.VISIBLE);
		gender_male.setVisibility(View.GONE);
		weight_tv.setText(convertToLbs(weightForFemale)+"");
		high_tv.setText(convertToInch(hightForFemal)+"");
		gender = 0;
		} else {
		gender_female.setVisibility(View.GONE);
		gender_male.setVisibility(View.VISIBLE);
		weight_tv.setText(convertToLbs(weightForMale)+"");
		high_tv.setText(convertToInch(hightForMale)+"");
		gender = 1;
		} 
	}

	
}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bundle bundle = new Bundle();
		bundle.putString("nickname", nickname_tv.getText().toString());
		finish();
	}
	
	/**
	 * Disabled views perform no clicks, so in read-only mode the gender and unit rows no longer
	 * reach onClick.
	 */
	private void editEnable(boolean enable){
		
		nickname_tv.setEnabled(enable);
		brithday_tv.setEnabled(enable);
		high_tv.setEnabled(enable);
		weight_tv.setEnabled(enable);
		gender_set.setEnabled(enable);
		unit_set.setEnabled(enable);
		
	}
	
	   /**
     * 千克换成磅
     * @param kg
     */
    private double convertToLbs(float kg){
        // Math.round on the double product returns a long, widened back to double, so each
        // converted value is a whole number shown with a trailing ".0".
        return Math.round(kg*2.2046226);
    }
 
    /**
     * 磅换成千克
     * @param lbs
     */
    private double convertToKg(float lbs){
        return  Math.round(lbs*0.4535924);
    }
    
    /**
     * 厘米转为英寸
     * @param cm
     */
    private double convertToInch(float cm){
        // Converts centimetres to inches and rounds to the nearest whole inch, so 175 cm becomes
        // 69.
        return Math.round(cm*0.39370078740157);
    }
 
    /**
     * 英寸转为厘米
     * @param inch
     */
    private double convertToCm(float inch){
        return Math.round(inch*2.54);
    }
     
    /**
     * 千米换成英里
     * @param kilo
     */
    private double convertToMile(float kilo){
        return kilo/1.609;
    }
 
    /**
     * 英里换成千米
     * @param mile
     */
    private double convertToKm(float mile){
        return mile*1.609344;
    }
}
