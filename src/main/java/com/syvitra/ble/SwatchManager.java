package com.syvitra.ble;

import com.syvitra.adapter.TimeField;

import java.util.List;

/**
 * Commands the app can send to the watch; the byte[] arguments are protocol packets built from
 * CmdKeyValue.
 */
public interface SwatchManager {
	
	/**
	 * 同步时间
	 * @param data
	 */
	public void sync(byte[] data);
	
	/**
	 * 运动
	 * @param data
	 */
	public void sport(byte[] data);
	
	/**
	 * 运动睡眠
	 * @param data
	 */
	public void sleep(byte[] data);
	
	/**
	 * 锁定
	 * @param data
	 */
	public void bond(byte[] data);
	
	/**
	 * 解除绑定
	 * @param data
	 */
	public void unBond(byte[] data);
	
	/**
	 * 登录
	 * @param data
	 */
	public void login(byte[] data);
	
	/**
	 * 闹钟列表
	 */
	public void clockList();
	
	/**
	 * user info
	 */
	
	public void userInfo(int gender,int age,float height,float weight);
	
	/**
	 * Sets the daily step goal.
	 */
	public void stepAim(int steps);
	
	/**
	 * battery
	 * @param data
	 */
	public void batteryLevel(byte[] data);
	
	/**
	 * callcoming
	 * @param data
	 */
	public void callcoming(byte[] data);
	
	/**
	 * get Call
	 * @param data
	 */
	public void getCall(byte[] data);
	
	/**
	 * endCall
	 * @param data
	 */
	public void endCall(byte[] data);
	
	/**
	 * msgNotice
	 * @param data
	 */
	public void msgNotic(byte[] data);
	
	/**
	 * loveCall
	 */
	public void loveCall();
	
	/**
	 * Reply to a lovecall from the watch.
	 */
	public void loveCallBack();
	
	/**
	 * update
	 */
	public void systemUpdate();
	
	/**
	 * user set time
	 */
	public void systemTimer(byte year,byte month,byte day,byte hour,byte minute,byte second);
	
	/**
	 * clock setting
	 * @param clist
	 */
	public void clockSetting(List<TimeField> clist);
	
	/**
	 * lostSetting
	 * @param isEnable
	 */
	public void lostSetting(boolean isEnable);
	
	
	/**
	 * longsit
	 * @param days
	 * @param end
	 * @param start
	 * @param sit
	 * @param steps
	 * @param open
	 * @param repeate
	 */
	public void longsit(int[] days,byte end,byte start,byte sit,int steps,byte open,byte repeate);
	
	/**
	 * OTADFU
	 * @param data
	 */
	public void OTAMode(byte[] data);
	
	/**
	 * Asks the watch for its firmware version; the answer comes back as the FrimWareVersion
	 * broadcast.
	 */
	public void getFirmWareVersion(byte[] data);
	
	
	public void showLove();
	
	
	/**
	 * Reply to a show-love message from the watch.
	 */
	public void showLoveBack();
	
	/**
	 * sync sports data to watch
	 */
	
	public void sync_sports2watch(int calries,double distance,int steps);
	

}
