/*
 * Pairs a menu label with an icon resource id for one row of the side menu.
 */
package com.ry.tlogistics.app.io.model;

/**
 * 左侧抽屉菜单项
 */
public class LeftDrawer {

	private String name; //--菜单名称
	/**
	 * An int resource id, 0 until it is set.
	 */
	private int imgResId; //--菜单图标

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getImgResId() {
		return imgResId;
	}
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

}
