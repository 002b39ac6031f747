/*
 * Holds one account's goal values for distance, calories, steps and sleep length as a serializable
 * record. The fields are public, so callers can read or write them directly or through the
 * matching getters and setters, which touch the same state.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

public class AimEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String account;
	public String id;//aim的id
	public float distance;//里程 表现km
	public float calories;//卡路里 表现大卡 
	public int steps;//步数 
	public float sleeplong;//睡眠多长时间 表现小时

	/**
	 * Returns the class-wide serialization constant, which is 1 for every instance.
	 */
	public long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public float getDistance() {
		return distance;
	}


	public void setDistance(float distance) {
		this.distance = distance;
	}


	public float getCalories() {
		return calories;
	}


	public void setCalories(float calories) {
		this.calories = calories;
	}


	public int getSteps() {
		return steps;
	}


	public void setSteps(int steps) {
		this.steps = steps;
	}


	public float getSleeplong() {
		return sleeplong;
	}


	public void setSleeplong(float sleeplong) {
		this.sleeplong = sleeplong;
	}	
	
}
