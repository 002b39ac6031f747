/*
 * Serializable holder for one chart point: the daily chart reads action_time as an hour, the
 * multi-day charts read day_key as a column index, and steps sets the point's height.
 */
package com.syvitra.unit;

import java.io.Serializable;

public class SportPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private int action_time;

	private int steps;

	private int day_key;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getAction_time() {
		return action_time;
	}

	public void setAction_time(int action_time) {
		this.action_time = action_time;
	}

	public int getDay_key() {
		return day_key;
	}

	public void setDay_key(int day_key) {
		this.day_key = day_key;
	}

}
