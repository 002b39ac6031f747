/*
 * Holds the constants and shared static state of the watch's Bluetooth protocol. The nested
 * command classes pair a group byte with key bytes for frames sent to the watch. AskAction lists
 * int codes a component sends under Action_key to request an operation. BroadcastAction names the
 * intent actions and extra keys that BLEBroadcastReceiver matches, and MessageID gives the Handler
 * what codes and Bundle keys it posts. The static fields here and in BLE are mutable and
 * process-wide, so any reader sees the last value written by any component.
 */
package com.syvitra.ble;

import java.util.UUID;

public class CmdKeyValue {
	
	/**
	 * Last sport totals, kept in memory for the whole process and starting at zero.
	 */
	public static int sport_steps=0;
	public static float sport_calories=0;
	public static float sport_distance=0;

	/**
	 * Splits an int into four bytes, most significant first; for example, 0x01020304 gives
	 * {1,2,3,4} and -1 gives four 0xFF bytes. Each shift is masked to its low eight bits before
	 * the cast.
	 */
	public static byte[] intToBytes2( int value ) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }
	/**
	 * Service and characteristic ids in the 128-bit form. Those ending in
	 * -0000-1000-8000-00805f9b34fb carry a 16-bit Bluetooth id in their first group.
	 */
	public static class Uuid {
		// These are the GATT Services & Characteristics we're interested in
		public static final UUID DEVICE_SERVICE = UUID
				.fromString("0000180a-0000-1000-8000-00805f9b34fb");

		public static final UUID DEVICE_VERSION = UUID
				.fromString("00002a26-0000-1000-8000-00805f9b34fb");
		
		public static final UUID HARDWARE_VERSION = UUID
				.fromString("00002a27-0000-1000-8000-00805f9b34fb");
		
		public static final UUID BATTERY_SERVICE = UUID
				.fromString("0000180F-0000-1000-8000-00805f9b34fb");
		public static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID
				.fromString("00002A19-0000-1000-8000-00805f9b34fb");

		public static final UUID RX_SERVICE_UUID = UUID
				.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
		public static final UUID WX_CHAR_UUID = UUID
				.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
		public static final UUID RX_CHAR_UUID = UUID
				.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
		/**
		 * By the Bluetooth GATT standard, this descriptor is written to turn on notifications for
		 * a characteristic.
		 */
		public static final UUID CCCD = UUID
				.fromString("00002902-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * MessageID is not static, so it is an inner class. Its constants are still read as
	 * CmdKeyValue.MessageID.x because they are compile-time constants.
	 */
	public class MessageID {
		public static final int login_msg = 0;
		public static final int bong_msg = 1;
		public static final int sport_msg = 2;
		public static final int sleep_msg = 3;
		public static final int sleep_set_msg = 4;
		public static final int contral_msg = 5;
		public static final int clock_list_msg = 6;
		public static final int battery_msg = 7;
		public static final int system_ota = 8;
		public static final int ble_msg = 9;
		public static final int firmware_msg = 9;
		public static final int ask_login_msg = 10;
		public static final int ask_login_http_error = 11;
		public static final int ask_login_msg_error = 12;
		public static final int unbond = 16;

		public static final String sport_key = "sport_data";
		public static final String sleep_key = "sleep_data";
		public static final String contral_key = "contral_key";
		public static final String clock_list_key = "clock_list_key";
		public static final String battery_key = "battery_key";
		public static final String ota_key = "ota_key";
	}
	
	/**通知返回key**/
	public static class NoticCMD{
		/**
		 * Group byte for notification frames. The keys below pick the kind, and pairs such as
		 * 0x20/0x30 and 0x21/0x31 differ by 0x10 between a command and its back reply.
		 */
		public static final byte notic_cmd=(byte)0x04;
		public static final byte call_in_key=(byte)0x01;
		public static final byte pick_up_ley=(byte)0x02;
		public static final byte call_end_key=(byte)0x03;
		public static final byte msg_key=(byte)0x04;
		public static final byte show_key=(byte)0x20;
		public static final byte show_key_back=(byte)0x30;
		public static final byte lovecall_key=(byte)0x21;
		public static final byte lovecall_key_back=(byte)0x31;
	}
	
	/**
	 * 设置key
	 *
	 */
	public static class SettingCMD{
		/**
		 * Keys come in request/reply pairs that differ by one, for example list 0x03/0x04 and
		 * battery 0x08/0x09.
		 */
		public static final byte setting_cmd=(byte)0x02;
		public static final byte systemTime_key=(byte)0x01;
		public static final byte clock_key=(byte)0x02;
		public static final byte list_key=(byte)0x03;
		public static final byte list_back_key=(byte)0x04;
		public static final byte step_key=(byte)0x05;
		public static final byte user_key=(byte)0x10;
		public static final byte lost_key=(byte)0x20;
		public static final byte long_key=(byte)0x21;		
		public static final byte battery_key=(byte)0x08;
		public static final byte battery_Back_key=(byte)0x09;	
	}

	/**运动返回key**/
	public static class SprotCMD{
		public static final byte sport_cmd=(byte)0x05;
		public static final byte ask_key=(byte)0x01;
		public static final byte sport_back=(byte)0x02;
		public static final byte sleep_back=(byte)0x03;
		public static final byte sleep_setKey=(byte)0x05;
		public static final byte sync_key=(byte)0x06;
		public static final byte sync_start=(byte)0x07;
		public static final byte sync_end=(byte)0x08;
		public static final byte sport2watch=(byte)0x09;
	}
	
	
	/**系统相关指令**/
	public static class SystemCMD{
		public static final byte OTA_cmd=(byte)0x01;
		public static final byte OTA_key=(byte)0x01;
		public static final byte OTA_back=(byte)0x02;
	}
	
	/**蓝牙绑定，登录**/
	public static class BondLoginCMD{
		public static final byte bondLogin_cmd=(byte)0x03;
		public static final byte bond_Key=(byte)0x01;
		public static final byte bond_back=(byte)0x02;
		public static final byte login_Key=(byte)0x03;
		public static final byte login_back=(byte)0x04;
		public static final byte unBond_Key=(byte)0x05;
	}
	
	/**固件**/
	public static class FirmWare{
		/**
		 * Uses the same group byte 0x02 as SettingCMD, so its keys 0x0a and 0x0b share one key
		 * space with the setting keys and must stay distinct from them.
		 */
		public static final byte firware_cmd=(byte)0x02; 
		public static final byte firware_key=(byte)0x0a;
		public static final byte firware_back=(byte)0x0b;
	}
	
	/**
	 * 遥控key
	 *
	 */
	public static class ContralCMD{
		/**
		 * These are not final, so they are not compile-time constants and can't serve as switch
		 * case labels. Long and short presses each come in two codes, 0x02/0x12 and 0x01/0x11.
		 */
		public static  int contral_cmd=7;
		public static  int contral_key=1;
		public static  int long_press1=2;
		public static  int long_press2=0x12;
		public static  int short_press1=1;
		public static  int shor_press2=0x11;
	}
	
	public static class NormalKey{
		/**
		 * All four names hold the same string, so a match against any one of them matches them
		 * all.
		 */
		public static final String manWatch="HEAD";
		public static final String womanWatch="HEAD";	
		public static final String manWatch_2="HEAD";
		public static final String womanWatch_2="HEAD";
	}
	public static class BLE{
		/**
		 * Process-wide connection and login state with mutable defaults. battery_level 100 is also
		 * the fallback BLEBroadcastReceiver uses when a battery broadcast has no level.
		 */
		public static boolean isRun=false;
		public static int battery_level=100;
		public static byte user_id=-1;
		public static boolean firstBonded=false;
		public static boolean hasLogin=false;
		public static boolean ble_hasOpen=false;
		public static String MacAddress="";
		public static boolean bondNoResult=false;
	}
	public static class AskAction{
		/**
		 * A request is sent under this action with one of the int codes below stored under
		 * Action_key. Every code here is distinct, so a receiver can switch on it.
		 */
		public static final String AskActionString="AskAction"; //this is ask  action 
		public static final String Action_key="action_key"; //this is ask  action key
		
		public static final int unbond_action=0x10; //unbond action
		public static final int step_aim=0x27;   //user step numbers
		public static final int user_info=0x26;   //user info
		//time
		public static final int systemtime_action=0x12;
		//clock setting action
		public static final int clock_action=0x13;
		//clock list action
		public static final int clock_list_action=0x14;
		//lost notic
		public static final int lost_notic_enable=0x23;
		//lost notic
		public static final int lost_notic_disable=0x24;
		//loveshow
		public static final int loveshow=0x17;
		//lovecall
		public static final int lovecall=0x18;
		//longnotic
		public static final int long_notic=0x25;
		//msg notic
		public static final int msg_notic_enable=0x21;
		//msg notic
		public static final int msg_notic_disable=0x22;
		//tel notic
		public static final int tel_notic_enable=0x19;
		//tel notic
		public static final int tel_notic_disable=0x20;
		//battery level
		public static final int battery_level=0x32;
		//ota action
		public static final int system_ota=0x31;
		//firmware version
		public static final int firmware=0x35;
	
		//system update
		public static final int system_up=0x30;
	}
	
	public static class BroadcastAction{
		
		/**
		 * The ...String constants are intent actions, while the ...Result and ...Reslut names are
		 * extra keys read from those intents. The spellings must match the sender's exactly; for
		 * example, ContralActionString is ContalActionResult.
		 */
		public static final String BondingActionString="BondingActionResult";
		public static final String UnBondActionString="UnBondingActionResult";
		public static final String LoginActionString="LoginActionResult";
		public static final String SportActionString="SportActionResult";
		public static final String SleepActionString="SleepActionResult";
		public static final String SleepSetActionString="SleepSetActionResult";
		public static final String ContralActionString="ContalActionResult";
		public static final String ClockListActionString="ClockListActionString";
		public static final String BatteryActionString="BatteryActionResult";
		public static final String OTAActionString="OTAActionResult";
		public static final String LocalActionString="localAction";
		public static final String FrimWareVersion="FrimWareVersionResult";
		
		public static final String StartBondAction="StartBondAction";
		public static final String FinishBond="FinishBond";
		public static final String BleConnecting="BleConnecting";
		public static final String InteractAction="InteractActionString";
		public static final String FriendAskActionString="FriendAskActionString";
		public static final String BondingResult="bondResult";
		public static final String LoginResult="loginResult";
		public static final String SportReslut="SportResult";
		public static final String SleepReslut="SleepResult";
		public static final String SleepSetReslut="SleepSetResult";
		public static final String ContralResult="ContralResult";
		public static final String ClockListResult="ClockListResult";
		public static final String BatteryReslut="BatteryReslut";
		public static final String OTAReslut="OTAResult";
		public static final String UPDATE_BLE_STATE="action_update_ble_state";
	}
}
