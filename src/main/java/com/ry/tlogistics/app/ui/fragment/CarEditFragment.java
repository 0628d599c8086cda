/*
 * Lets a driver edit their plate number and pick a vehicle type, then saves both to the server and
 * to the "userInfo" preferences. onCreateView reads the stored id, password, audit code, plate and
 * mode text, fills the fields, and starts getVehModes to load the type list into vms. Saving needs
 * modeid to be set, either by matching the stored mode text inside getVehModes or by a pick in the
 * dialog. The mode and save actions run only when the audit code is "0", and updatevehinfo writes
 * the accepted values back to the same preference keys.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.Vehmodes;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.ui.widgets.dialog.ScrollItemDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//修改用户车辆信息
public class CarEditFragment extends Fragment implements View.OnClickListener{
	
	private View rootView;
	private EditText brandno;//车牌号
	private LinearLayout mode;//车型
	private TextView textmode;
	private Button btn_caredit_complete;//完成
	/**
	 * Holds the server's vehicle types and stays empty until getVehModes succeeds, so until then
	 * the picker dialog has no rows.
	 */
	private List<Vehmodes> vms=new ArrayList<Vehmodes>();//车型类别
	/**
	 * -1 means no vehicle type is chosen, and the complete button refuses to save while it holds
	 * that value.
	 */
	private int modeid=-1;
	
	private SharedPreferences sp;
	private String brand;
	private String sp_userid;
	private String sp_pass;
	private String sp_user_name;
	private String sp_auditstatuscode;//审核码
	 
	private API mApi;
	private Gson gson;
	private ECProgressDialog mProgressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fm_caredit, null);
		
		if (mApi == null) {
			mApi = new API(getActivity());
			gson = new Gson();
		}
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_userid=sp.getString("USER_ID", "");
		sp_pass=sp.getString("USER_PASSWORD", "");
		sp_auditstatuscode=sp.getString("USER_AUDIT_STATUS_CODE", "");
		
		mode=(LinearLayout) rootView.findViewById(R.id.mode);
		mode.setOnClickListener(this);
		
		brandno=(EditText) rootView.findViewById(R.id.brandno);
		// Hides the hint while the field has focus: gaining focus stashes the hint in the view tag
		// and clears it, and losing focus restores it from the tag, so a gain must always come
		// before a loss.
		brandno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;
				if (!hasFocus) {
					// 失去焦点
					_v.setHint(_v.getTag().toString());
				} else {
					// 得到焦点
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		});
		textmode=(TextView) rootView.findViewById(R.id.textmode);
		
		// The stored plate and mode text are shown only when present; otherwise the layout's
		// defaults stay in place.
		if("".equals(sp.getString("USER_BRANDNO", ""))){
		}else{
			brandno.setText(sp.getString("USER_BRANDNO", ""));
		}
		
		if("".equals(sp.getString("USER_MODE_ID", ""))){
		}else{
			// USER_MODE_ID holds display text, not a numeric id, so modeid stays -1 here until
			// getVehModes matches this text to a type.
			textmode.setText(sp.getString("USER_MODE_ID", ""));
		}
		btn_caredit_complete=(Button) rootView.findViewById(R.id.btn_caredit_complete);
		btn_caredit_complete.setOnClickListener(this);
		
		getVehModes();
		
		// A code of "1" locks only the plate field, while onClick also blocks the mode and save
		// actions for any code other than "0".
		if("1".equals(sp_auditstatuscode)){//1代表已经审核，不能再次修改用户基本信息
			brandno.setEnabled(false);
		}
		return rootView;
	}
	
	/** 获取车型类别 */
	private void getVehModes(){
		try {
			mApi.getVehModes(sp_userid, sp_pass, new APICallback() {
				@Override
				public void onstart(ProgressDialog progressDialog) {}

				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					try {
						if (response.getString("suc").equals("y")) {
							// 获取车型类别
							JSONArray responsearray = response.getJSONArray("vehmodes");
							vms = gson.fromJson(responsearray.toString(), new TypeToken<List<Vehmodes>>() {
							}.getType());
							
							// Recovers the numeric id of the saved type by comparing the stored
							// text with each description with spaces removed, because the dialog
							// saves descriptions that way; if several match, the last one wins.
							if(!"".equals(sp.getString("USER_MODE_ID", ""))&&sp.getString("USER_MODE_ID", "")!=null){
								for (int i = 0;i < vms.size();i++) {
									if(sp.getString("USER_MODE_ID", "").equals(vms.get(i).getVehdesc().replaceAll(" ", ""))){
										modeid=vms.get(i).getVehmodeid();
									}
								}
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
					Toast.makeText(getActivity(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mode://车型
			
			// Only an unaudited account, with code "0", may open the type picker.
			if("0".equals(sp_auditstatuscode)){
				List<String> data = new ArrayList<String>();
				for (int i = 0; i < vms.size(); i++) {
					data.add(vms.get(i).getVehdesc());
				}
				ScrollItemDialog mScrollItemDialog = new ScrollItemDialog(getActivity());
				mScrollItemDialog.setDatas(data);
				mScrollItemDialog.setmInter(new ScrollItemDialog.MyInter() {
					@Override
					public void submit(int selectedIndex) {
						// The dialog's index is treated as one-based, so index 1 shows data.get(0)
						// and sets modeid from vms.get(0), which keeps the text and the id in
						// step.
						textmode.setText(""+data.get(selectedIndex-1).replaceAll(" ", ""));// 第几个
						modeid=vms.get(selectedIndex-1).getVehmodeid();
					}	
					@Override
					public void cancel() {
					}
				});
				mScrollItemDialog.show();
			}else{
				Toast.makeText(getActivity(), "已经审核，不能选择修改用户车型", Toast.LENGTH_SHORT).show();
			}
		
			break;
		case R.id.btn_caredit_complete://完成按钮
			if("0".equals(sp_auditstatuscode)){
				brand=brandno.getText().toString();
				// Checks the type first and then the plate, so with neither set only the "choose a
				// type" prompt appears.
				if(modeid!=(-1)){
					if(!"".equals(brand)){
						updatevehinfo();//修改用户车型信息
					}else{
						Toast.makeText(getActivity(), "请填写车牌号", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					Toast.makeText(getActivity(), "请选择车型", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(getActivity(), "已经审核，不能选择修改用户信息", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	/** 修改用户车辆信息 */
	private void updatevehinfo(){
		try {
			// The plate is URL-encoded as UTF-8 for the request, but the raw text is what gets
			// stored on success.
			mApi.updatevehinfo(sp_userid, sp_pass, URLEncoder.encode(brand,"utf-8"), modeid, new APICallback() {
					@Override
					public void onstart(ProgressDialog progressDialog) {
						// The progress dialog is created when the request starts and is dismissed
						// and cleared in both the success and failure callbacks.
						mProgressDialog = new ECProgressDialog(getActivity());
						mProgressDialog.setPressText("请稍等...");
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
								Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
								// Saving the plate and the shown mode text lets the next
								// onCreateView prefill the fields and lets getVehModes re-derive
								// modeid.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("USER_BRANDNO", brand);
								editor.putString("USER_MODE_ID", textmode.getText().toString());
								editor.commit();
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
	
}
