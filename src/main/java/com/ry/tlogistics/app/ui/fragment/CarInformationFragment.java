/*
 * Shows the driver's plate, vehicle type and current city, and opens CarDriverActivity for
 * editing. onCreateView builds the view once and reuses it, while onActivityCreated loads the
 * credentials and stored plate and then chooses the flow: with a plate it fetches profile data
 * through getBaseInfo, and without one it opens the editor. getBaseInfo fills the labels and
 * writes the plate and mode text back to "userInfo". A returned editor result triggers a refresh,
 * and the title-bar click is passed to the OnTitleClick listener set from outside.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.io.model.UserInfo;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.CarDriverActivity;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;

import org.json.JSONObject;

//用户车辆信息
public class CarInformationFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Request code for CarDriverActivity; onActivityResult uses it to decide whether to refetch
	 * the profile.
	 */
	private static final int EDIT_CAR = 4370;
	private View rootView;
	
	private TextView fm_personinfromation_brandno;//车牌号
	private TextView fm_personinfromation_mode;//车型
	private TextView fm_personinfromation_city;//常住城市
	private LinearLayout ll_car_info_edit;
	private UserInfo ui;
	
	private LinearLayout hometitleimg;
	private OnTitleClick listener;
	
	private SharedPreferences sp;
	private String sp_user_brandno;
	private String sp_userid;
	private String sp_pass;

	private API mApi;
	private Gson gson;
	private ECProgressDialog mProgressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once, so labels keep their text when the fragment's view is
		// recreated.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fm_carinformation, container,false);
			
			hometitleimg=(LinearLayout) rootView.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);
			
			fm_personinfromation_brandno=(TextView) rootView.findViewById(R.id.fm_personinfromation_brandno);
			fm_personinfromation_mode=(TextView) rootView.findViewById(R.id.fm_personinfromation_mode);
			fm_personinfromation_city=(TextView) rootView.findViewById(R.id.fm_personinfromation_city);
			// Falls back to "中国" when the location has no city or an empty one.
			if(App.location.getCity()!=null&&!"".equals(App.location.getCity())){
				fm_personinfromation_city.setText(App.location.getCity());
			}else{
				fm_personinfromation_city.setText("中国");
			}
			
			ll_car_info_edit=(LinearLayout) rootView.findViewById(R.id.ll_car_info_edit);
			ll_car_info_edit.setOnClickListener(this);
		}
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached view may still be attached to its old container, and Android rejects adding a
		// view that already has a parent, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The API, Gson and preferences are set up here, after the view exists, because
		// isChangePage and the callbacks use both.
		if (mApi == null) {
			mApi = new API(getActivity());
			gson = new Gson();
		}
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_user_brandno=sp.getString("USER_BRANDNO", "");
		sp_userid=sp.getString("USER_ID", "");
		sp_pass=sp.getString("USER_PASSWORD", "");
		
		isChangePage();
	}
	
	/** 判断是运行什么页面 */
	private void isChangePage(){
		// Without a stored plate there is nothing to show, so the editor opens at once instead of
		// loading the profile.
		if(!"".equals(sp_user_brandno)&&sp_user_brandno!=null){
			getBaseInfo();
		}else{
			Intent editIntent = new Intent(getActivity(), CarDriverActivity.class);
			editIntent.putExtra("pagetype", "carinformation");
			startActivityForResult(editIntent, EDIT_CAR);
		}
	}
	/** 获取用户个人信息 */
	private void getBaseInfo(){
		try {
			mApi.getbaseinfo(sp_userid, sp_pass, new APICallback() {
				
				@Override
				public void onstart(ProgressDialog progressDialog) {
					mProgressDialog = new ECProgressDialog(getActivity());
					mProgressDialog.setPressText("正在加载...");
					mProgressDialog.show();
				}
				
				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					try {
						if (response.getString("suc").equals("y")) {
							//获取用户信息
							if(!"null".equals(response.getString("info"))){
								JSONObject responseinfo =response.getJSONObject("info");
								ui = gson.fromJson(responseinfo.toString(), new TypeToken<UserInfo>() {
								}.getType());
								SharedPreferences.Editor editor = sp.edit();
								// Each value is shown and stored only when it is non-empty, and
								// both go into one editor that is committed once.
								if(!"".equals(ui.getBrandno())&&ui.getBrandno()!=null){
									fm_personinfromation_brandno.setText(ui.getBrandno());
									editor.putString("USER_BRANDNO", fm_personinfromation_brandno.getText().toString());
								}
								
								if(!"".equals(ui.getVehmode())&&ui.getVehmode()!=null){
									// Builds text such as "X(5吨,4.2长*2宽*2高)" from the type, load,
									// length, width and height, and this whole string becomes
									// USER_MODE_ID.
									fm_personinfromation_mode.setText(new StringBuilder().append(ui.getVehmode())
											.append("(").append(ui.getVehload()).append("吨,").append(ui.getVehlen())
								  			.append("长*").append(ui.getVehwid()).append("宽*").append(ui.getVehhei())
								  			.append("高)").toString());
									editor.putString("USER_MODE_ID", fm_personinfromation_mode.getText().toString());
								}
								
								editor.commit();
							}
						} else if (response.getString("suc").equals("n")) {
							Toast.makeText(getActivity(), response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getActivity(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries an Intent triggers a refresh, and resultCode is not checked.
		if(data==null){	
		}else{
			switch (requestCode) {
			case EDIT_CAR:
				//重新获取用户信息
				getBaseInfo();
				break;
			}
		}
	}
	public void setOntitleClick(OnTitleClick listener){
		this.listener=listener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hometitleimg://标题栏左侧按钮
			// Sends an empty tag to the listener registered through setOntitleClick.
			listener.titleLeftclick("");
			break;
		case R.id.ll_car_info_edit:
			Intent intent = new Intent(getActivity(), CarDriverActivity.class);
			intent.putExtra("pagetype", "carinformation");
			startActivityForResult(intent, EDIT_CAR);
			break;
		}
	}
}
