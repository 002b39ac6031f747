/*
 * Carries one stored alarm as a serializable bean with a getter and setter per field; the setters
 * store values unchecked, so rules on ranges and formats belong to whoever fills and reads it.
 */
package com.syvitra.entity;

import java.io.Serializable;

/**
 * One row of clock_tb: an alarm of an account, its time, week days and repeat bits.
 */
public class ClockEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row key; it stays 0 until set_id is called.
	 */
	private int _id;
	private String account;
	private String clockName;
	/**
	 * Kept as an int rather than a boolean; nothing here limits it to 0 or 1.
	 */
	private int openOrClose;
	/**
	 * The time is kept as text, in whatever format the code that fills it chooses.
	 */
	private String clock_time;
	/**
	 * Seven separate int flags, one per week day, rather than one mask; building a bit mask such
	 * as ToolKit.dataToByte's means reading all seven in a fixed order.
	 */
	private int mon_day;
	private int tues_day;
	private int wes_day;
	private int thur_day;
	private int frid_day;
	private int sta_day;
	private int sun_day;
	/**
	 * Year, month and day are plain ints; nothing here checks their ranges or whether month counts
	 * from 0 or 1.
	 */
	private int year;
	private int month;
	private int day;
	private int repeat;
	/**
	 * Sync state as an int with no values defined in this class.
	 */
	private int sync;
	/**
	 * Kept as unvalidated text.
	 */
	private String macAddress;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClockName() {
		return clockName;
	}

	public void setClockName(String clockName) {
		this.clockName = clockName;
	}

	public int getOpenOrClose() {
		return openOrClose;
	}

	public void setOpenOrClose(int openOrClose) {
		this.openOrClose = openOrClose;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public int getMon_day() {
		return mon_day;
	}

	public void setMon_day(int mon_day) {
		this.mon_day = mon_day;
	}

	public int getTues_day() {
		return tues_day;
	}

	public void setTues_day(int tues_day) {
		this.tues_day = tues_day;
	}

	public int getWes_day() {
		return wes_day;
	}

	public void setWes_day(int wes_day) {
		this.wes_day = wes_day;
	}

	public int getThur_day() {
		return thur_day;
	}

	public void setThur_day(int thur_day) {
		this.thur_day = thur_day;
	}

	public int getFrid_day() {
		return frid_day;
	}

	public void setFrid_day(int frid_day) {
		this.frid_day = frid_day;
	}

	public int getSta_day() {
		return sta_day;
	}

	public void setSta_day(int sta_day) {
		this.sta_day = sta_day;
	}

	public int getSun_day() {
		return sun_day;
	}

	public void setSun_day(int sun_day) {
		this.sun_day = sun_day;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
