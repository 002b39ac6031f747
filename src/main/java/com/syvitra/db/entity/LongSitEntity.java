/*
 * Serializable settings bean whose getters and setters store and return values exactly as given,
 * with no range checks. The byte fields keep whatever the caller has already narrowed into a byte.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

/**
 * Long-sit reminder settings. Each instance holds its own values.
 */
public class LongSitEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	private byte start;
	private byte end;
	/**
	 * Starts as eight zeros. setDays stores the caller's array itself and getDays returns that
	 * same array, so edits through either reference change this entity.
	 */
	private int[] days = new int[8];
	private byte sit;//分钟
	private int steps;
	
	private byte open;//开启0/关闭1
	private byte reapte;//重复次数
	
	public int[] getDays() {
		return days;
	}
	public void setDays(int[] days) {
		this.days = days;
	}
	public byte getEnd() {
		return end;
	}
	public void setEnd(byte end) {
		this.end = end;
	}
	public byte getStart() {
		return start;
	}
	public void setStart(byte start) {
		this.start = start;
	}

	public byte getSit() {
		return sit;
	}
	public void setSit(byte sit) {
		this.sit = sit;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public byte getOpen() {
		return open;
	}
	public void setOpen(byte open) {
		this.open = open;
	}
	public byte getReapte() {
		return reapte;
	}
	public void setReapte(byte reapte) {
		this.reapte = reapte;
	}

	
	
}
