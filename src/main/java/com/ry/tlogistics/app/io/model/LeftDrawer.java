package com.ry.tlogistics.app.io.model;

/**
 * 左侧抽屉菜单项
 */
public class LeftDrawer {

	private String name; //--菜单名称
	/**
	 * Despite its name this is a drawable resource id (R.drawable.*), not a URL.
	 */
	private int imgUrl; //--菜单图标

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(int imgUrl) {
		this.imgUrl = imgUrl;
	}

}
