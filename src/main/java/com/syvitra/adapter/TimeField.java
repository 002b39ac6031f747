package com.syvitra.adapter;

import java.io.Serializable;

/**
 * One alarm as the watch packs it (year, month, day, hour, minute, id, repeat bits), also used as
 * a row of the week-day list with its label and checked state.
 */
public class TimeField implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte year;
	public byte month;
	public byte day;
	public byte hour;
	public byte mintue;
	public byte id;
	public int repeat;
	private String week;
	private boolean checked;

	public void setYear(byte year) {
		this.year = year;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMintue(byte mintue) {
		this.mintue = mintue;
	}

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
