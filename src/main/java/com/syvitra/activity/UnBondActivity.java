/*
 * Lets the user unbind the paired watch or start bonding again. Confirming the unbind dialog
 * broadcasts an unbind request and, in the same click, turns off message, loss and long-sit
 * notices, deletes this account's clocks and records a device version. The success reply arrives
 * later through handleMessage, which swaps the status image and sets the first-login flag.
 * Rebonding opens BondActivity only when the application reports no bonded device.
 */
package com.syvitra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.watch.R;
import com.syvitra.BaseActivity;
import com.syvitra.ble.CmdKeyValue;
import com.syvitra.db.SmaDao;

public class UnBondActivity extends  BaseActivity {

	private ImageButton back_btn;
	private Button      unBond_btn;
	private Button      reBond_btn;
	private ImageView   unbond_status;
	/**
	 * Scopes the clock deletion in initNoticSetting, so it must be set before the dialog can be
	 * confirmed.
	 */
	private String userAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.unbond_layout);
	    // Read before initUI wires the listeners, so no click can reach initNoticSetting with the
	    // account still unset.
	    userAccount = application.getAccount();
	    initUI();
	}
	
	private void initUI(){
		
		unBond_btn = (Button) findViewById(R.id.unbond_btn);
		reBond_btn = (Button) findViewById(R.id.rebond_btn);
		unbond_status = (ImageView) findViewById(R.id.unbond_status);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		unBond_btn.setOnClickListener(this);
		reBond_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The base class handler runs first, then the local switch.
		super.onClick(v);
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.unbond_btn:
	
				showUnbondDialog();
				break;
			case R.id.rebond_btn:
				// An existing bond only shows a toast; otherwise this screen is replaced by
				// BondActivity and finished, so Back does not return here.
				boolean hasBond = application.getBonded();
				if(hasBond){
					Toast.makeText(this, getResources().getString(R.string.has_bond), 80).show();
					
				}else{
					startActivity(new Intent(this,BondActivity.class));
					finish();
				}
				break;
		}
	}
	
private void showUnbondDialog(){
		
		final Dialog dialog = new Dialog(this,R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content_tv  = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel_btn = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit_btn = (TextView) dialog.findViewById(R.id.delete_submit);
		content_tv.setText(getResources().getString(R.string.unbond_notic));

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ask the service to unbind the watch
				Intent sent_intent = new Intent();
				// The request leaves as a broadcast with action "AskAction"; the confirmation
				// comes back separately as the unbond message id handled in handleMessage.
				sent_intent.setAction("AskAction");
				sent_intent.putExtra("action_key", CmdKeyValue.AskAction.unbond_action);
				sendBroadcast(sent_intent);
				// Local cleanup runs straight after sending, not on the success message.
				initNoticSetting();
				application.editBondedDeviceVersion("sma");
				Toast.makeText(context, getResources().getString(R.string.unbond_okay), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		switch(msg.what){
			// unbind succeeded
			case CmdKeyValue.MessageID.unbond:
				unbond_status.setImageResource(R.drawable.unbond_btn);
				application.editFirstLogin(true);
				break;
		}
		// Every message, handled here or not, is also passed to the base class.
		return super.handleMessage(msg);
	}
	
	public void initNoticSetting(){
		
		application.editMsgNotic(false);
		application.editLost_notice(false);
		application.editLongSitEnable(false);
		SmaDao dao = new SmaDao(this);
		dao.delAllClocks(userAccount);
	}
}
