/*
 * Shows the server's tariff page in a WebView under a title image, and hands a tap on that image
 * to the OnTitleClick given to setOntitleClick. The view is inflated only once and kept in
 * rootView, so every later onCreateView call returns the same WebView with its page already
 * loaded.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;

/**
 * 资费说明：服务器的资费页面
 */
public class AlertpayFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private ImageView hometitleimg;
	private WebView wv;

	/**
	 * 回调接口
	 */
	private OnTitleClick listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_alertpay, container, false);
			hometitleimg = (ImageView) rootView.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);
			wv = (WebView) rootView.findViewById(R.id.wv);
			wv.loadUrl(App.ipOfServer + "tariff.html");
		}
		// The kept view may still hang on the container of an earlier creation, and a View can
		// have only one parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * onclick 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hometitleimg:
			// setOntitleClick must have been called before this tap, since listener is used
			// without a check.
			listener.titleLeftclick("");
			break;

		default:
			break;
		}
	}

	/**
	 * 回调函数获取对象
	 * @param onclick
	 */
	public void setOntitleClick(OnTitleClick onclick) {
		this.listener = onclick;
	}

}
