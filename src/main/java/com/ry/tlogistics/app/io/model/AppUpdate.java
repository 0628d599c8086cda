/*
 * Carries the server's update offer as four strings with plain getters and setters, doing no
 * checks or conversion of its own.
 */
package com.ry.tlogistics.app.io.model;

/**
 * 软件更新信息（updateApp 返回的 data）
 */
public class AppUpdate {

	/**
	 * The offered version name, compared as a number with the installed versionName.
	 */
	private String appversion; //--最新版本号
	private String content; //--更新说明
	/**
	 * Kept as the raw text received; nothing here checks its form.
	 */
	private String downurl; //--安装包下载地址
	/**
	 * "1" means the update is required: declining it closes the app.
	 */
	private String isupdate; //--是否强制更新

	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getIsupdate() {
		return isupdate;
	}
	public void setIsupdate(String isupdate) {
		this.isupdate = isupdate;
	}

}
