package com.ry.tlogistics.app.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 引导页第二页（占位：its own issue fills it in).
 */
public class SplashSecondFragment extends Fragment {

}
