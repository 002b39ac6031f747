package com.syvitra.db.entity;

import java.io.Serializable;

/**
 * Every field is static, so all AimEntity instances share one set of values: a setter called on
 * any instance changes what every other instance returns. Static fields are also left out of Java
 * serialization.
 */
public class AimEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static String account;
	public static String id;//aim的id
	public static float distance;//里程 表现km
	public static float calories;//卡路里 表现大卡 
	public static int steps;//步数 
	public static float sleeplong;//睡眠多长时间 表现小时

	public long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		// Writes the shared static field, not a per-instance copy.
		AimEntity.account = account;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		AimEntity.id = id;
	}

	public float getDistance() {
		return distance;
	}


	public void setDistance(float distance) {
		AimEntity.distance = distance;
	}


	public float getCalories() {
		return calories;
	}


	public void setCalories(float calories) {
		AimEntity.calories = calories;
	}


	public int getSteps() {
		return steps;
	}


	public void setSteps(int steps) {
		AimEntity.steps = steps;
	}


	public float getSleeplong() {
		return sleeplong;
	}


	public void setSleeplong(float sleeplong) {
		AimEntity.sleeplong = sleeplong;
	}	
	
}
