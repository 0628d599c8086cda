/*
 * Supplies four splash fragments, first to fourth, to a pager. All four are created once in the
 * constructor, and every getItem call returns those same instances.
 */
package com.ry.tlogistics.app.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ry.tlogistics.app.ui.fragment.SplashFirstFragment;
import com.ry.tlogistics.app.ui.fragment.SplashFourthFragment;
import com.ry.tlogistics.app.ui.fragment.SplashSecondFragment;
import com.ry.tlogistics.app.ui.fragment.SplashThirdFragment;

public class SplashPageAdapter extends FragmentPagerAdapter {
	
	private Fragment[] fragment =new Fragment[4];

	public SplashPageAdapter(FragmentManager fm, Context context) {
		super(fm);
		fragment[0]=new SplashFirstFragment();
		fragment[1]=new SplashSecondFragment();
		fragment[2]=new SplashThirdFragment();
		fragment[3]=new SplashFourthFragment();
	}

	@Override
	public Fragment getItem(int position) {
		// Positions run from 0 to 3, and any other index throws ArrayIndexOutOfBoundsException.
		return fragment[position];
	}

	@Override
	public int getCount() {
		return fragment.length;
	}
	
}
