/*
 * Turns broadcast intents from the Bluetooth layer into Handler messages for the UI. onReceive
 * matches the action string against the BroadcastAction constants, copies the relevant extra into
 * a Bundle under a MessageID key and posts it with the matching what code. Bonding and login post
 * an empty message only on success, and unbond and firmware version carry no data. The Handler
 * must be set through setmHandler before any matching broadcast arrives, since every branch calls
 * it.
 */
package com.syvitra.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syvitra.adapter.TimeField;
import com.syvitra.ble.CmdKeyValue.BroadcastAction;
import com.syvitra.ble.CmdKeyValue.MessageID;
import com.syvitra.db.entity.SportEntity;

import java.util.ArrayList;

public class BLEBroadcastReceiver extends BroadcastReceiver{

	private Handler mHandler;
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		// The action must be non-null, since equals is called on it. Unknown actions fall through
		// every branch and post nothing.
		String ActionString = intent.getAction();
		
		if (ActionString.equals(BroadcastAction.BondingActionString)) {
			boolean success=intent.getBooleanExtra(BroadcastAction.BondingResult, false);
			// A failed or missing bond result posts nothing.
			if(success)
				mHandler.sendEmptyMessage(MessageID.bong_msg);
		}else if(ActionString.equals(BroadcastAction.UnBondActionString)){
			//this is unbond lock command
			mHandler.sendEmptyMessage(MessageID.unbond);
		}else if(ActionString.equals(BroadcastAction.LoginActionString)){
			//get the login result
			boolean loginStatus=intent.getBooleanExtra(BroadcastAction.LoginResult, false);
			if(loginStatus)
				mHandler.sendEmptyMessage(MessageID.login_msg);
		}else if(ActionString.equals(BroadcastAction.SportActionString)){
			//get sportEntity
			SportEntity sport=(SportEntity)intent.getSerializableExtra(BroadcastAction.SportReslut);
			// The SportEntity is passed on as is, or as null if the extra is missing.
			Message msg=new Message();
			msg.what=MessageID.sport_msg;
			Bundle data=new Bundle();
			data.putSerializable(MessageID.sport_key, sport);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.SleepActionString)){
			//get sleep data
			ArrayList slist=intent.getParcelableArrayListExtra(BroadcastAction.SleepReslut);
			Message msg=new Message();
			msg.what=MessageID.sleep_msg;
			Bundle data=new Bundle();
			data.putParcelableArrayList(MessageID.sleep_key, slist);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.SleepSetActionString)){
			//get sleepSet entity
			ArrayList setlist=intent.getParcelableArrayListExtra(BroadcastAction.SleepSetReslut);
			Message msg=new Message();
			msg.what=MessageID.sleep_set_msg;
			Bundle data=new Bundle();
			data.putParcelableArrayList(MessageID.sport_key, setlist);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.ContralActionString)){
			//show contral_key
			byte code_v=intent.getByteExtra(BroadcastAction.ContralResult,(byte)0);
			Message msg=new Message();
			msg.what=MessageID.contral_msg;
			Bundle data=new Bundle();
			data.putByte(MessageID.contral_key, code_v);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.ClockListActionString)){
			// This is an unchecked cast: whatever list was put under ClockListResult is forwarded
			// as a list of TimeField.
			ArrayList<TimeField> fieldlist=(ArrayList<TimeField>)intent.getSerializableExtra(BroadcastAction.ClockListResult);
			Message msg=new Message();
			msg.what=MessageID.clock_list_msg;
			Bundle data=new Bundle();
			data.putSerializable(MessageID.clock_list_key, fieldlist);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.BatteryActionString)){
			// When the extra is absent, the level falls back to CmdKeyValue.BLE.battery_level,
			// which is 100 by default. The byte cast would wrap any default above 127; for
			// example, 200 becomes -56.
			int level=intent.getIntExtra(BroadcastAction.BatteryReslut, (byte)CmdKeyValue.BLE.battery_level);
			Message msg=new Message();
			msg.what=MessageID.battery_msg;
			Bundle data=new Bundle();
			data.putInt(MessageID.battery_key, level);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.OTAActionString)){
			boolean isOta=intent.getBooleanExtra(BroadcastAction.OTAReslut, false);
			Message msg=new Message();
			msg.what=MessageID.system_ota;
			Bundle data=new Bundle();
			// The flag is stored as a boxed Boolean via putSerializable, and the device from the
			// blue_tooth extra is stored again under toothDevice.
			data.putSerializable(MessageID.ota_key, isOta);
			BluetoothDevice blue_tooth = intent.getParcelableExtra("blue_tooth");
			data.putParcelable("toothDevice", blue_tooth);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.LocalActionString)){
			//show ble is connected
			int ble_conneted=intent.getIntExtra("ble", 0);
			Message msg=new Message();
			msg.what=MessageID.ble_msg;
			Bundle data=new Bundle();
			data.putInt("ble_conneted", ble_conneted);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}else if(ActionString.equals(BroadcastAction.FrimWareVersion)){
			//frimWare version result
			Message msg=new Message();
			msg.what=MessageID.firmware_msg;
			mHandler.sendMessage(msg);
		}
	}

}
