package com.ry.tlogistics.app.ui.activity;

import android.app.Activity;

/**
 * 进行中订单详情（占位：its own issue fills it in).
 */
public class InTheOrderActivity extends Activity {

}
