/*
 * Holds the text of one notice in a single string field.
 */
package com.ry.tlogistics.app.io.model;

/**
 * 公告（getNews 返回的 news 列表项）
 */
public class Notice {

	private String info; //--公告内容

	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}

}
