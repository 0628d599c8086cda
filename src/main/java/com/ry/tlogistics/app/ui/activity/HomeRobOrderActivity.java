package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;

/**
 * 抢单详情（占位：its own issue fills it in).
 */
public class HomeRobOrderActivity extends Activity {

}
