package com.syvitra.entity;

import java.io.Serializable;

/**
 * One point of a night's sleep: the minute it starts at and its type (1 light, 2 awake, 3 deep,
 * 33 fall asleep, 34 wake up).
 */
public class SleepStatusObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private int action_time;
	private int action_type;

	public int getAction_time() {
		return action_time;
	}

	public void setAction_time(int action_time) {
		this.action_time = action_time;
	}

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
}
