/*
 * Holds a set of strings, each pre-filled with a fixed lowercase name such as sleep_date or
 * sync_status. Callers read the names back or replace them through plain getters and setters.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

public class SleepSync implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each field starts as a name string rather than a data value, and a setter replaces that
	 * string for this instance only.
	 */
	private String Sleep_date = "sleep_date";
	private String Action_time = "action_time";
	private String Insert_time = "insert_time";
	private String Time_type = "time_type";
	private String User_account = "user_account";
	/**
	 * Unlike the other defaults, this one contains an uppercase A, so any code that matches on it
	 * must use this exact text.
	 */
	private String MacAddress = "mac_Address";  
	private String Sync = "sync_status";  //0 non sync 1 synced
	
	public String getSleep_date() {
		return Sleep_date;
	}
	public void setSleep_date(String sleep_date) {
		Sleep_date = sleep_date;
	}
	public String getAction_time() {
		return Action_time;
	}
	public void setAction_time(String action_time) {
		Action_time = action_time;
	}
	public String getInsert_time() {
		return Insert_time;
	}
	public void setInsert_time(String insert_time) {
		Insert_time = insert_time;
	}
	public String getTime_type() {
		return Time_type;
	}
	public void setTime_type(String time_type) {
		Time_type = time_type;
	}
	public String getUser_account() {
		return User_account;
	}
	public void setUser_account(String user_account) {
		User_account = user_account;
	}
	public String getMacAddress() {
		return MacAddress;
	}
	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}
	public String getSync() {
		return Sync;
	}
	public void setSync(String sync) {
		Sync = sync;
	}	
	
	
}
