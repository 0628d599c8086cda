/*
 * Hosts one of two editing pages, a CarEditFragment or a PersonEditFragment, in the
 * show_order_view container, under a two-button tab header whose backgrounds and colors mark the
 * active page. The launching Intent's "pagetype" extra picks the first page in initView, and taps
 * on bt_col or bt_col_look then swap pages in onClick. Every swap goes through addFragment,
 * showFragment and removeFragment, and each of these commits its own transaction. Both ways out,
 * the back key and return_back, finish with RESULT_OK.
 */
package com.ry.tlogistics.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.ui.fragment.CarEditFragment;
import com.ry.tlogistics.app.ui.fragment.PersonEditFragment;

public class CarDriverActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout return_back,car_driverleft,car_driverright;
	private CarEditFragment carEditFragment;
	private PersonEditFragment personEditFragment;
	/**
	 * Every fragment this activity adds gets this same Bundle instance as its arguments, and
	 * nothing in this class puts values into it.
	 */
	Bundle data = new Bundle();
	private Intent CarDriverActivityintent;
	private String pagetype;
	private View show_col,show_col_look;
	private TextView bt_col,bt_col_look;
	/**
	 * Handles back on key-down only and returns true, so the default back handling never runs.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent it = new Intent();
				CarDriverActivity.this.setResult(RESULT_OK, it);
				finish();
				return true;

			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_cardriver, null);
		CarDriverActivityintent = getIntent();
		// Read before initView, which calls equals on it against "carinformation" and
		// "personinformation", so the launching Intent has to carry this extra.
		pagetype = CarDriverActivityintent.getStringExtra("pagetype");
		setContentView(view);
		// A page restored with the activity is replaced by the one initView adds.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.show_order_view);
		if (restored != null) {
			removeFragment(restored);
		}
		initView(view);
	}

	private void initView(View view) {
		return_back = (LinearLayout) view.findViewById(R.id.return_back);
		return_back.setOnClickListener(this);
		car_driverleft = (LinearLayout) view.findViewById(R.id.car_driverleft);
		car_driverright = (LinearLayout) view.findViewById(R.id.car_driverright);
		bt_col = (TextView) view.findViewById(R.id.bt_col);
		bt_col_look = (TextView) view.findViewById(R.id.bt_col_look);
		show_col = view.findViewById(R.id.show_col);
		show_col_look = view.findViewById(R.id.show_col_look);
		bt_col.setOnClickListener(this);
		bt_col_look.setOnClickListener(this);
		
		// Only the two known page types set anything up; any other value leaves the tabs unstyled
		// and the container empty.
		if (pagetype.equals("carinformation")) {
			carEditFragment = new CarEditFragment();
			car_driverleft.setBackgroundResource(R.drawable.car_driver_left_one);
			car_driverright.setBackgroundResource(R.drawable.car_driver_right_one);
			bt_col.setTextColor(getResources().getColor(R.color.white));
			bt_col_look.setTextColor(getResources().getColor(R.color.change_blue));
			show_col.setBackgroundColor(getResources().getColor(R.color.change_blue));
			show_col_look.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light_title));
			// show_col is hidden while the car page is active and made visible again when the
			// person page is selected.
			show_col.setVisibility(View.GONE);
			addFragment(carEditFragment);
			showFragment(carEditFragment);
			if (personEditFragment != null) {
				removeFragment(personEditFragment);
			}
		} else if(pagetype.equals("personinformation")){
			personEditFragment = new PersonEditFragment();
			car_driverright.setBackgroundResource(R.drawable.car_driver_left_two);
			car_driverleft.setBackgroundResource(R.drawable.car_driver_right_two);
			bt_col_look.setTextColor(getResources().getColor(R.color.white));
			bt_col.setTextColor(getResources().getColor(R.color.change_blue));
			show_col_look.setBackgroundColor(getResources().getColor(R.color.change_blue));
			show_col.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light_title));
			show_col.setVisibility(View.VISIBLE);
			addFragment(personEditFragment);
			showFragment(personEditFragment);
			if (carEditFragment != null) {
				removeFragment(carEditFragment);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			Intent it = new Intent();
			CarDriverActivity.this.setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.bt_col:
			// The old car page is removed and a new instance is added, so tapping the tab that is
			// already active still reloads the page from scratch.
			if (carEditFragment != null) {
				removeFragment(carEditFragment);
			}
			carEditFragment = new CarEditFragment();
			car_driverleft.setBackgroundResource(R.drawable.car_driver_left_one);
			car_driverright.setBackgroundResource(R.drawable.car_driver_right_one);
			bt_col.setTextColor(getResources().getColor(R.color.white));
			bt_col_look.setTextColor(getResources().getColor(R.color.change_blue));
			show_col.setBackgroundColor(getResources().getColor(R.color.change_blue));
			show_col_look.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light_title));
			show_col.setVisibility(View.GONE);
			// The new page is added before the other page is removed, so both pages sit in the
			// container until the removal transaction runs.
			addFragment(carEditFragment);
			showFragment(carEditFragment);
			if (personEditFragment != null) {
				removeFragment(personEditFragment);
			}
			break;
		case R.id.bt_col_look:
			if (personEditFragment != null) {
				removeFragment(personEditFragment);
			}
			personEditFragment = new PersonEditFragment();
			// Mirrors the bt_col branch with the tabs swapped: the right tab gets the "left_two"
			// drawable and the left tab gets the "right_two" one.
			car_driverright.setBackgroundResource(R.drawable.car_driver_left_two);
			car_driverleft.setBackgroundResource(R.drawable.car_driver_right_two);
			bt_col_look.setTextColor(getResources().getColor(R.color.white));
			bt_col.setTextColor(getResources().getColor(R.color.change_blue));
			show_col_look.setBackgroundColor(getResources().getColor(R.color.change_blue));
			show_col.setBackgroundColor(getResources().getColor(R.color.bg_Gray_light_title));
			show_col.setVisibility(View.VISIBLE);
			addFragment(personEditFragment);
			showFragment(personEditFragment);
			if (carEditFragment != null) {
				removeFragment(carEditFragment);
			}
			break;
		default:
			break;
		}
	}

	public void addFragment(Fragment fragment) {
		// Arguments can only be set while the fragment is still unattached, which is why this runs
		// before the add transaction.
		fragment.setArguments(data);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.show_order_view, fragment);
		// Lets the change go through even after the activity state has been saved, but the change
		// can then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

}
