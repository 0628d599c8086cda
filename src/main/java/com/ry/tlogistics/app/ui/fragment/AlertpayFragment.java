package com.ry.tlogistics.app.ui.fragment;

import android.support.v4.app.Fragment;

import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;

/**
 * 资费说明（占位：its own issue fills it in).
 */
public class AlertpayFragment extends Fragment {

	/**
	 * 回调接口
	 */
	private OnTitleClick listener;

	/**
	 * 回调函数获取对象
	 * @param onclick
	 */
	public void setOntitleClick(OnTitleClick onclick) {
		this.listener = onclick;
	}

}
