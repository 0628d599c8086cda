/*
 * Shows the guide pages in a ViewPager filled by SplashPageAdapter and moves on to MainActivity
 * when the skip view is tapped.
 */
package com.ry.tlogistics.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.ui.adapter.SplashPageAdapter;

/**
 * 启动页：引导图，跳过进入主页面
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager splashpage = (ViewPager) findViewById(R.id.splashpage);
		splashpage.setAdapter(new SplashPageAdapter(getSupportFragmentManager(), this));
		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// finish takes the guide off the back stack, so Back from the main screen does not
				// return here.
				finish();
			}
		});
	}
}
