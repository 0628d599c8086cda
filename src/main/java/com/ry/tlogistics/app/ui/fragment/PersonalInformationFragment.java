/*
 * Shows the logged-in user's profile (name, gender, phone, ID card number, audit notice and
 * avatar) and offers editing and a call button. onActivityCreated reads the cached values from the
 * "userInfo" preferences. If no name is stored, it opens CarDriverActivity for editing; otherwise
 * it fetches the base info from the server, fills the views and writes the fields back to the
 * preferences. Returning from the editor with data fetches again.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.UserInfo;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.CarDriverActivity;
import com.ry.tlogistics.app.ui.callbackinterface.OnTitleClick;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.ui.widgets.RoundImageView;
import com.ry.tlogistics.app.utils.Utils;

import org.json.JSONObject;

public class PersonalInformationFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private LinearLayout hometitleimg;
	private LinearLayout call_tel;
	private TextView fm_personinfromation_username;
	private TextView fm_personinfromation_sex;
	private TextView fm_personinfromation_phone;
	private TextView fm_personinfromation_cardid;
	private ImageView fm_personinformation_call_phone_;
	private LinearLayout audit_status_code_;
	private RoundImageView fm_personinformation_person_img;

	private SharedPreferences sp;

	private String sp_user_name;
	private String sp_userid;
	private String sp_pass;
	private String perpic;

	private LinearLayout ll_info_person;

	private API mApi;
	private Gson gson;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ECProgressDialog mProgressDialog;

	private UserInfo ui;
	private OnTitleClick listener;
	/**
	 * Request code shared by the forced first-run edit and the edit started from the info row.
	 */
	private static final int EDIT_PERSON = 0X1111;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view and its lookups are kept and reused across view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_personinformation,
					container, false);
			hometitleimg = (LinearLayout) rootView
					.findViewById(R.id.hometitleimg);
			hometitleimg.setOnClickListener(this);

			ll_info_person = (LinearLayout) rootView
					.findViewById(R.id.ll_info_person);
			ll_info_person.setOnClickListener(this);

			fm_personinfromation_username = (TextView) rootView
					.findViewById(R.id.fm_personinfromation_username);

			call_tel = (LinearLayout) rootView.findViewById(R.id.call_tel);
			call_tel.setOnClickListener(this);
			fm_personinformation_call_phone_ = (ImageView) rootView
					.findViewById(R.id.fm_personinformation_call_phone_);
			fm_personinformation_call_phone_.setOnClickListener(this);
			fm_personinfromation_sex = (TextView) rootView
					.findViewById(R.id.fm_personinfromation_sex);
			fm_personinfromation_phone = (TextView) rootView
					.findViewById(R.id.fm_personinfromation_phone);
			fm_personinfromation_cardid = (TextView) rootView
					.findViewById(R.id.fm_personinfromation_cardid);
			fm_personinformation_person_img = (RoundImageView) rootView
					.findViewById(R.id.fm_personinformation_person_img);
			audit_status_code_ = (LinearLayout) rootView
					.findViewById(R.id.audit_status_code_);
		}
		// Detaches a reused view from its old container so the framework can add it again without
		// an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The API client and Gson are created once and kept for later fetches.
		if (mApi == null) {
			mApi = new API(getActivity());
			gson = new Gson();
		}
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_user_name = sp.getString("USER_NAME", "");
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		perpic = sp.getString("USER_PERPIC", "");
		isChangePage();
	}

	/**
	 * An empty or null stored name means the profile has not been filled in, so the editor opens
	 * instead of a fetch; the avatar is loaded only when a picture path is stored.
	 */
	private void isChangePage() {
		if ("".equals(sp_user_name) || sp_user_name == null) {
			Intent editIntent = new Intent(getActivity(),
					CarDriverActivity.class);
			editIntent.putExtra("pagetype", "personinformation");
			startActivityForResult(editIntent, EDIT_PERSON);
		} else {
			getBaseInfo();
			if (!"".equals(perpic) && perpic != null) {
				ImageLoader.getInstance().displayImage(
						Utils.getimgurl(perpic), fm_personinformation_person_img);
			}
		}
	}

	private void getBaseInfo() {
		try {
			// onstart shows a loading dialog, and both outcomes dismiss it before doing anything
			// else.
			mApi.getbaseinfo(sp_userid, sp_pass, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {
					mProgressDialog = new ECProgressDialog(getActivity());
					mProgressDialog.setPressText("正在加载...");
					mProgressDialog.show();
				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog progressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					try {
						if (response.getString("suc").equals("y")) {
							// A JSON null "info" reads back as the string "null", so an account
							// without info leaves the views untouched.
							if (!"null".equals(response.getString("info"))) {
								JSONObject responseinfo = response
										.getJSONObject("info");
								ui = gson.fromJson(responseinfo.toString(),
										new TypeToken<UserInfo>() {
										}.getType());
								fm_personinfromation_username.setText(ui
										.getName());
								fm_personinfromation_sex.setText(ui.getGender());
								fm_personinfromation_phone
										.setText(ui.getPhone());
								fm_personinfromation_cardid.setText(ui
										.getIdcard());
								// Audit status "0" shows the audit notice; any other value,
								// including null, hides it.
								if ("0".equals(ui.getAuditstatuscode())) {
									audit_status_code_.setVisibility(View.VISIBLE);
								} else {
									audit_status_code_.setVisibility(View.GONE);
								}
								// 保存登录状态信息
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("USER_NAME", ui.getName());
								editor.putString("USER_SEX", ui.getGender());
								editor.putString("USER_PHONE", ui.getPhone());
								editor.putString("USER_CARDID", ui.getIdcard());
								editor.putString("USER_AUDIT_STATUS_CODE",
										ui.getAuditstatuscode());
								editor.commit();
							}
						} else if (response.getString("suc").equals("n")) {
							Toast.makeText(getActivity(),
									response.getString("err"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "请求失败,请重试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes,
						ProgressDialog progressDialog, Bundle data) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getActivity(), "访问服务器失败,请重试",
							Toast.LENGTH_SHORT).show();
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
		// Fetches again only when the editor returned an Intent; backing out of the forced editor
		// without a result leaves the fields blank.
		if (data != null) {
			switch (requestCode) {
			case EDIT_PERSON:
				getBaseInfo();
				break;
			}
		}
	}

	/**
	 * Must be set before the title area is tapped, because onClick calls it directly.
	 */
	public void setOntitleClick(OnTitleClick listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hometitleimg:
			listener.titleLeftclick("");
			break;
		// Opens the same editor as the first-run path, under the same request code, so saving
		// there also triggers a fresh fetch.
		case R.id.ll_info_person:
			Intent editIntent = new Intent(getActivity(),
					CarDriverActivity.class);
			editIntent.putExtra("pagetype", "personinformation");
			startActivityForResult(editIntent, EDIT_PERSON);
			break;
		// The call row and the phone icon both start ACTION_CALL with the same number, which dials
		// at once and needs the CALL_PHONE permission.
		case R.id.call_tel:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:01000000000"));
			startActivity(intent);
			break;
		case R.id.fm_personinformation_call_phone_:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_CALL);
			intent1.setData(Uri.parse("tel:01000000000"));
			startActivity(intent1);
			break;
		}
	}
}
