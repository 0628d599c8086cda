/*
 * Declares the callbacks a host uses to handle title-bar left clicks and deletion of chosen data.
 */
package com.ry.tlogistics.app.ui.callbackinterface;

public interface OnTitleClick {
	/** 标题栏左侧点击回调 */
	public void titleLeftclick(String tag);
	
	/** 删除选中数据回调 */
	public void deleteChoiceData(int number,String strtype);
}
