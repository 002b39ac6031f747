/*
 * Serializable record of one activity entry tied to an account and device address. The setters
 * store values as given and the getters return them unchanged. toString reports only the account,
 * date, distance, step time, calorie, total distance and steps, and leaves out the id, sync,
 * offset, type, address and speed fields.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

public class SportEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long sport_id;
	private int sync;
	/**
	 * This capitalized field is reached only through getOffSet and setOffSet. setOffSet assigns it
	 * without "this." because the parameter name differs in case.
	 */
	private int OffSet;
  
	
	private String countDate;  //日期
	private int sportTime;  //计步时间
	/**
	 * calorie and totalDis are set to 0 explicitly, which is the same value a float field would
	 * get by default.
	 */
	private float calorie=0; //卡路里
	private float totalDis=0; //里程0
	
	/**
	 * setSprot_type does not enforce the 1-8 range named in the comment, so any int is kept.
	 */
	private int sprot_type; //运动类型 1-8
	private String userAccount;
	private String macAddress;	
	
	private int steps = 0;//步数步数
	/**
	 * distance is stored separately from totalDis, and nothing in this class links the two.
	 */
	private float distance;//距离
	private float speedAvg;//平均速度
	private float speedMax;//最大速度
	
	

	public long getSport_id() {
		return sport_id;
	}
	public void setSport_id(long sport_id) {
		this.sport_id = sport_id;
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
	public int getOffSet() {
		return OffSet;
	}
	public void setOffSet(int offSet) {
		OffSet = offSet;
	}
	public String getCountDate() {
		return countDate;
	}
	public void setCountDate(String countDate) {
		this.countDate = countDate;
	}
	
	public int getSprot_type() {
		return sprot_type;
	}
	public void setSprot_type(int sprot_type) {
		this.sprot_type = sprot_type;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	
	
	public int getSportTime() {
		return sportTime;
	}
	public void setSportTime(int sportTime) {
		this.sportTime = sportTime;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getSpeedAvg() {
		return speedAvg;
	}
	public void setSpeedAvg(float speedAvg) {
		this.speedAvg = speedAvg;
	}
	public float getSpeedMax() {
		return speedMax;
	}
	public void setSpeedMax(float speedMax) {
		this.speedMax = speedMax;
	}
	
	public float getCalorie() {
		return calorie;
	}
	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}
	public float getTotalDis() {
		return totalDis;
	}
	public void setTotalDis(float totalDis) {
		this.totalDis = totalDis;
	}

	
	@Override
	public String toString() {
		return "SportEntity [userAccount=" + userAccount + ", countDate="
				+ countDate + ", distance=" + distance + ", sportTime="
				+ sportTime + ", calorie=" + calorie + ", totalDis=" + totalDis + ", steps=" + steps + "]";
	}
	
	

}
