/*
 * Holds one installed application's icon, label and package name as plain fields with getters and
 * setters; the setters store what they are given without any checks.
 */
package com.syvitra.db.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed application shown in the notification list.
 */
public class AppInfo {
	private Drawable app_icon;
	private String app_name;
	private String packagename;

	public Drawable getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(Drawable app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
