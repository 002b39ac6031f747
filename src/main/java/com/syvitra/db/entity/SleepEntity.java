/*
 * Serializable record of one sleep session for an account and device address, with timestamps for
 * the sleep stages, a date string, counters and a sync flag. The stage codes and the set/not-set
 * mode are static int constants with static getters, so every instance uses the same codes. The
 * setters store values without checking them.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

public class SleepEntity implements Serializable{
	public static final int isSetSleep = 1;
	public static final int notSetSleep = 0;
	
	/**
	 * fallSleep and deepSleep both equal 1, so comparing a code against either one gives the same
	 * result.
	 */
	public static final int fallSleep = 1;
	public static final int deepSleep = 1;
	public static final int tintSleep = 2;
	public static final int notSleep = 3;
	public static final int wakeUp = 0;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The stage timestamps are longs that stay 0 until set, and the class does not check their
	 * order against each other.
	 */
	private long fallsleep_time;//入睡时刻--起床时间
	private long deep_time;//深睡时刻
	private long tint_time;//浅睡时刻
	private long weakup_time;//醒来时刻
	private long clear_time;//清醒时刻 
	

	private String userAccount;
	private String macAddress;
	
	/**
	 * Starts as the empty string rather than null, so reading it before setSleep_date is called
	 * returns an empty value.
	 */
	private String sleep_date = "";//睡眠日期 
	
	private int sync = 0;  //开关，
	private long sleep_id = 0;
	private int up_number = 0;//起床次数
	
	private int sleep_type;//0-12 从睡眠到醒来;
	private String actionTime; 
	
	
	/**
	 * Defaults to notSetSleep (0), but setSleep_model accepts any int, not only the two mode
	 * constants.
	 */
	private int sleep_model = SleepEntity.notSetSleep;
	
	
	

	public int getSleep_model() {
		return sleep_model;
	}

	public void setSleep_model(int sleep_model) {
		this.sleep_model = sleep_model;
	}

	public int getSleep_type() {
		return sleep_type;
	}

	public void setSleep_type(int sleep_type) {
		this.sleep_type = sleep_type;
	}

	public int getUp_number() {
		return up_number;
	}

	public void setUp_number(int up_number) {
		this.up_number = up_number;
	}

	public long getSleep_id() {
		return sleep_id;
	}

	public void setSleep_id(long sleep_id) {
		this.sleep_id = sleep_id;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}


	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * These static accessors return the class constants, so they need no instance and give the
	 * same code everywhere.
	 */
	public static int getDeepsleep(){
		return SleepEntity.deepSleep ;
	}
	public static int getTintsleep(){
		return SleepEntity.tintSleep;
	}
	public static int getNotsleep(){
		return SleepEntity.notSleep;
	}
	public static int getWakeup(){
		return SleepEntity.wakeUp;
	}
	
	public static int getFallsleep() {
		return SleepEntity.fallSleep;
	}

	public long getDeep_time() {
		return deep_time;
	}
	public void setDeep_time(long deep_time) {
		this.deep_time = deep_time;
	}
	public long getTint_time() {
		return tint_time;
	}
	public void setTint_time(long tint_time) {
		this.tint_time = tint_time;
	}
	public long getWeakup_time() {
		return weakup_time;
	}
	public void setWeakup_time(long weakup_time) {
		this.weakup_time = weakup_time;
	}
	public long getFallsleep_time() {
		return fallsleep_time;
	}
	public void setFallsleep_time(long fallsleep_time) {
		this.fallsleep_time = fallsleep_time;
	}
	public long getClear_time() {
		return clear_time;
	}
	public void setClear_time(long clear_time) {
		this.clear_time = clear_time;
	}
	public String getSleep_date() {
		return sleep_date;
	}
	public void setSleep_date(String sleep_date) {
		this.sleep_date = sleep_date;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}
}
