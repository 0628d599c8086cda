/*
 * Second guide page: only shows the splashsecond layout, with no state or logic.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ry.tlogistics.R;

/**
 * 引导页第二页
 */
public class SplashSecondFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		return inflater.inflate(R.layout.splashsecond, container, false);
	}
}
