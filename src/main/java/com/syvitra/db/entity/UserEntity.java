/*
 * Carries one account's profile as a serializable bean with a getter and setter per field; the
 * setters store values unchecked, so any range rules belong to callers.
 */
package com.syvitra.db.entity;

import java.io.Serializable;

/**
 * One row of users: an account's profile.
 */
public class UserEntity implements Serializable {
	/**
	 * Kept fixed so serialized profiles stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String account;
	private String client_id;
	private String nickName;
	/**
	 * Boxed, unlike weight: getHight returns null until setHight runs, and assigning that null to
	 * a float throws a NullPointerException on unboxing.
	 */
	private Float hight;
	private float weight;
	/**
	 * Boxed like hight: getSex returns null until setSex runs, and the int setter can never put
	 * null back.
	 */
	private Integer sex;
	private int unit;
	private int age;
	private String header_url;
	private String address;
	private int aim_steps;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Float getHight() {
		return hight;
	}

	public void setHight(float hight) {
		this.hight = hight;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAim_steps() {
		return aim_steps;
	}

	public void setAim_steps(int aim_steps) {
		this.aim_steps = aim_steps;
	}
}
