/*
 * Lets a driver review and edit their profile (name, gender, ID number) and upload five document
 * photos, all seeded from the "userInfo" SharedPreferences. Every edit path is allowed only when
 * the stored audit status code is exactly "0". A photo tap records which slot is being edited in
 * three shared fields, then goes through a camera-or-album popup, onActivityResult, a crop
 * activity, the UploadImageTasks background upload, and finally savePicIds. That last step binds
 * the returned id to the account and writes the returned url back to preferences. Text edits go
 * straight to updatebaseinfo, which writes the saved values back to the same preferences on
 * success.
 */
package com.ry.tlogistics.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.net.UploadImage;
import com.ry.tlogistics.app.ui.widgets.ECProgressDialog;
import com.ry.tlogistics.app.ui.widgets.dialog.ScrollItemDialog;
import com.ry.tlogistics.app.utils.Constant;
import com.ry.tlogistics.app.utils.ImageFileUtils;
import com.ry.tlogistics.app.utils.Utility;
import com.ry.tlogistics.app.utils.Utils;
import com.ry.tlogistics.app.utils.crop.CropIntent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonEditFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private LinearLayout fm_person_edit_gender;
	private Button btn_fm_person_edit_comp;
	private EditText fm_person_edit_name, fm_person_edit_idcard;
	private TextView fm_person_edit_gender_display;
	/**
	 * Gender labels in index order; index 0 is "男" and index 1 is "女", which is the same numbering
	 * genderid uses and the server receives.
	 */
	List<String> dataList = new ArrayList<String>();
	
	private LinearLayout attachmentPath_person_idcard;
	private LinearLayout ll_attachmentPathimg_person;
	private LinearLayout ll_attachmentPathimg_drvlic;
	private LinearLayout ll_attachmentPathimg_vehlic;
	private LinearLayout ll_attachmentPathimg_vehpic;
	private ImageView attachmentPathimg_idcard;
	private ImageView attachmentPathimg_person;
	private ImageView attachmentPathimg_drvlic;
	private ImageView attachmentPathimg_vehlic;
	private ImageView attachmentPathimg_vehpic;
	/**
	 * -1 means no gender chosen yet and blocks saving in btnPersonEdit; otherwise it is an index
	 * into dataList (0 or 1).
	 */
	private int genderid = -1;
	/**
	 * Shared by updatebaseinfo and UploadImageTasks; each creates a new dialog, and whichever
	 * callback finishes dismisses it and sets the field to null.
	 */
	private ECProgressDialog mProgressDialog;
	private API mApi;
	private Gson gson;
	private String name="", idcard = "";
	private SharedPreferences sp;
	/**
	 * Snapshot of the stored profile taken once in onCreateView; sp_userid and sp_pass are sent as
	 * credentials with every API call here.
	 */
	private String sp_userid, sp_pass, sp_name, sp_idcard, sp_sex, sp_auditstatuscode,
		idcardpic, personpic, drvlic, vehlic, vehpic;
	
	private PopupWindow pop;
	private View ll_popup;
	//相机、拍摄
	private static final int IMAGE_CROP_CAPTURE = 6; // 对图像进行裁剪
	private Bitmap mBitmap;
	private Uri mFileUri;
	private String mFilePath;
	/**
	 * File name passed to the camera helper; onActivityResult rebuilds the same path from
	 * Constant.TEMP_SDCARD_DIR, so both must agree.
	 */
	private String TEMP = "temp.jpg";
	private String imageFile = "";
	private String fileObject = "";   //用来区分操作的是哪个view,cardpic,perpic,drvlic,vehlic,vehpic
	/**
	 * Appended to App.ipOfFile in doInBackground to form the upload URL, so it must be set before
	 * the upload task starts.
	 */
	private String uploadFileInterfaceName = "";
	/**
	 * Field name sent to savePicIds together with the id the upload returned.
	 */
	private String parameterName = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Set in onPostExecute from the upload response, then stored under the slot's preference key
	 * when savePicIds succeeds.
	 */
	private String personImgurlDisplay = "";
	/**
	 * Written by cropImageUri and read by uploadnew; the crop activity's own result data is not
	 * used for the image itself.
	 */
	public String CROPPED_IMAGE_FILEPATH="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so any layout params on the root element are ignored.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fm_personinfromationedit, null);
		if(mApi==null){
			mApi = new API(getActivity());
			gson = new Gson();
		}
		// Every USER_* key read here is written back by the success callbacks below.
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp_userid = sp.getString("USER_ID", "");
		sp_pass = sp.getString("USER_PASSWORD", "");
		sp_name = sp.getString("USER_NAME", "");
		sp_idcard = sp.getString("USER_CARDID", "");
		sp_sex = sp.getString("USER_SEX", "");
		sp_auditstatuscode = sp.getString("USER_AUDIT_STATUS_CODE", "");
		idcardpic = sp.getString("USER_CARDPIC", "");
		personpic = sp.getString("USER_PERPIC", "");
		drvlic = sp.getString("USER_DRVLIC", "");
		vehlic = sp.getString("USER_VEHLIC", "");
		vehpic = sp.getString("USER_VEHPIC", "");
		// Maps the stored label back to an index; any other stored value leaves genderid at -1,
		// forcing the user to pick again before saving.
		if(sp_sex.equals("男")){
			genderid = 0;
		}else if(sp_sex.equals("女")){
			genderid = 1;
		}
		
		fm_person_edit_name = (EditText) rootView.findViewById(R.id.fm_person_edit_name);
		fm_person_edit_idcard = (EditText) rootView.findViewById(R.id.fm_person_edit_idcard);
		fm_person_edit_gender_display = (TextView) rootView.findViewById(R.id.fm_person_edit_gender_display);

		fm_person_edit_gender = (LinearLayout) rootView.findViewById(R.id.fm_person_edit_gender);
		fm_person_edit_gender.setOnClickListener(this);

		btn_fm_person_edit_comp = (Button) rootView.findViewById(R.id.btn_fm_person_edit_comp);
		btn_fm_person_edit_comp.setOnClickListener(this);
		
		if(!"".equals(sp_name)){
			fm_person_edit_name.setText(sp_name);
		}
        if(!"".equals(sp_sex)){
        	fm_person_edit_gender_display.setText(sp_sex);
        }
		if(!"".equals(sp_idcard)){
			fm_person_edit_idcard.setText(sp_idcard);
		}
		
		attachmentPath_person_idcard = (LinearLayout) rootView.findViewById(R.id.attachmentPath_person_idcard);
		attachmentPath_person_idcard.setOnClickListener(this);
		attachmentPathimg_idcard = (ImageView) rootView.findViewById(R.id.attachmentPathimg_idcard);
		ll_attachmentPathimg_person = (LinearLayout) rootView.findViewById(R.id.ll_attachmentPathimg_person);
		ll_attachmentPathimg_person.setOnClickListener(this);
		attachmentPathimg_person = (ImageView) rootView.findViewById(R.id.attachmentPathimg_person);
		ll_attachmentPathimg_drvlic = (LinearLayout) rootView.findViewById(R.id.ll_attachmentPathimg_drvlic);
		ll_attachmentPathimg_drvlic.setOnClickListener(this);
		attachmentPathimg_drvlic = (ImageView) rootView.findViewById(R.id.attachmentPathimg_drvlic);
		ll_attachmentPathimg_vehlic = (LinearLayout) rootView.findViewById(R.id.ll_attachmentPathimg_vehlic);
		ll_attachmentPathimg_vehlic.setOnClickListener(this);
		attachmentPathimg_vehlic = (ImageView) rootView.findViewById(R.id.attachmentPathimg_vehlic);
		ll_attachmentPathimg_vehpic = (LinearLayout) rootView.findViewById(R.id.ll_attachmentPathimg_vehpic);
		ll_attachmentPathimg_vehpic.setOnClickListener(this);
		attachmentPathimg_vehpic = (ImageView) rootView.findViewById(R.id.attachmentPathimg_vehpic);
		
		// Stored values are server paths, which Utils.getimgurl turns into something ImageLoader
		// can fetch; empty slots keep the layout's default image.
		if(!"".equals(idcardpic)&&idcardpic!=null){
			ImageLoader.getInstance().displayImage(Utils.getimgurl(idcardpic), attachmentPathimg_idcard);	
		}
		if(!"".equals(personpic)&&personpic!=null){
			ImageLoader.getInstance().displayImage(Utils.getimgurl(personpic), attachmentPathimg_person);		
		}
		if(!"".equals(drvlic)&&drvlic!=null){
			ImageLoader.getInstance().displayImage(Utils.getimgurl(drvlic), attachmentPathimg_drvlic);	
		}
		if(!"".equals(vehlic)&&vehlic!=null){
			ImageLoader.getInstance().displayImage(Utils.getimgurl(vehlic), attachmentPathimg_vehlic);
		}
		if(!"".equals(vehpic)&&vehpic!=null){
			ImageLoader.getInstance().displayImage(Utils.getimgurl(vehpic), attachmentPathimg_vehpic);		
		}

        // Only status "1" locks the two text fields; onClick separately blocks every edit unless
        // the status is exactly "0".
        if("1".equals(sp_auditstatuscode)){
        	fm_person_edit_name.setEnabled(false);
        	fm_person_edit_idcard.setEnabled(false);
        }
		getSexList();
      
		return rootView;
	}
	
	/**
	 * Resets dataList to the same two labels chouseSex builds, so dataList.get(genderid) works
	 * even if the gender picker is never opened.
	 */
	private void getSexList(){
		dataList = new ArrayList<String>();
		dataList.add("男");
		dataList.add("女");
	}
	
	@Override
	public void onClick(View v) {
		// For each photo slot, the tap sets fileObject, uploadFileInterfaceName and parameterName
		// before the popup opens, because the upload and save callbacks read these fields later
		// instead of taking them as arguments.
		switch (v.getId()) {
		case R.id.fm_person_edit_gender:
			if("0".equals(sp_auditstatuscode)){
				chouseSex();
			}else{
				Toast.makeText(getActivity(), "已审核用户，不能选择修改用户性别", Toast.LENGTH_SHORT).show();
			};
			break;
		// Example: tapping the ID card slot makes the upload post to App.ipOfFile +
		// "uploadCardPicFile" and read the "cardpic" object from the reply.
		case R.id.attachmentPath_person_idcard:
			if("0".equals(sp_auditstatuscode)){
				fileObject = "cardpic";
				uploadFileInterfaceName = "uploadCardPicFile";
				parameterName = "cardpic";
				getImgURL();
				
			}else{
				//身份证照片一样，审核完后不能修改
				Toast.makeText(getActivity(), "已审核用户，不能修改上传照片", Toast.LENGTH_SHORT).show();
			};
			break;
		case R.id.ll_attachmentPathimg_person:
			if("0".equals(sp_auditstatuscode)){
				fileObject = "perpic";
				uploadFileInterfaceName = "uploadPersonPicFile";
				parameterName = "perpic";
				getImgURL();
			}else{
				//身份证照片一样，审核完后不能修改
				Toast.makeText(getActivity(), "已审核用户，不能修改上传照片", Toast.LENGTH_SHORT).show();
			};
			break;
		case R.id.ll_attachmentPathimg_drvlic:
			if("0".equals(sp_auditstatuscode)){
				fileObject = "drvlic";
				uploadFileInterfaceName = "uploadDrvLicFile";
				parameterName = "drvlic";
				getImgURL();
			}else{
				//身份证照片一样，审核完后不能修改
				Toast.makeText(getActivity(), "已审核用户，不能修改上传照片", Toast.LENGTH_SHORT).show();
			};
			break;
		case R.id.ll_attachmentPathimg_vehlic:
			if("0".equals(sp_auditstatuscode)){
				fileObject = "vehlic";
				uploadFileInterfaceName = "uploadVehLicFile";
				parameterName = "vehlic";
				getImgURL();
			}else{
				//身份证照片一样，审核完后不能修改
				Toast.makeText(getActivity(), "已审核用户，不能修改上传照片", Toast.LENGTH_SHORT).show();
			};
			break;
		case R.id.ll_attachmentPathimg_vehpic:
			if("0".equals(sp_auditstatuscode)){
				fileObject = "vehpic";
				uploadFileInterfaceName = "uploadVehPicFile";
				parameterName = "vehpic";
				getImgURL();
			}else{
				//身份证照片一样，审核完后不能修改
				Toast.makeText(getActivity(), "已审核用户，不能修改上传照片", Toast.LENGTH_SHORT).show();
			};
			break;
		// Text fields are validated and sent only while the audit status is "0"; otherwise only a
		// toast is shown.
		case R.id.btn_fm_person_edit_comp:
			if("0".equals(sp_auditstatuscode)){
				btnPersonEdit();
			}else{
				Toast.makeText(getActivity(), "已审核用户，不能修改用户信息", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}
		
	/**
	 * Builds a new popup on every call; the camera and album buttons start the image flow, and
	 * cancel or a tap on the background only closes the popup.
	 */
	private void getImgURL(){
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = view.findViewById(R.id.ll_popup);


		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The empty background drawable is what lets outside taps and Back dismiss a focusable
		// PopupWindow.
		pop.setBackgroundDrawable(new BitmapDrawable());
		//如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法弹框  
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.showAsDropDown(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// The full-width parent layout acts as a scrim: tapping outside the buttons closes the
		// popup.
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAlbum();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
	}
	

	/**
	 * Rebuilds the label list and shows a scroll picker; the result arrives asynchronously in
	 * submit.
	 */
	private void chouseSex(){ 
		dataList = new ArrayList<String>();
		dataList.add("男");
		dataList.add("女");
		ScrollItemDialog mScrollItemDialog = new ScrollItemDialog(getActivity());
		mScrollItemDialog.setDatas(dataList);
		mScrollItemDialog.setmInter(new ScrollItemDialog.MyInter() {
			
			@Override
			public void submit(int position) {
				// The position is treated as 1-based: position 2 shows "女" and sets genderid to 1.
				fm_person_edit_gender_display.setText("" + dataList.get(position - 1));
				genderid = position -1;
			}
			
			@Override
			public void cancel() {
			}
		});
		mScrollItemDialog.show();
	}
	
	/**
	 * Checks run in a fixed order (gender, then name, then ID number), and only the first failure
	 * is reported.
	 */
	private void btnPersonEdit(){
		name = fm_person_edit_name.getText().toString();
		idcard = fm_person_edit_idcard.getText().toString();
		
		if(genderid == -1){
			Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
		}else if(!"".equals(name)&&name!=null){
			if(!"".equals(idcard)&&idcard!=null){
				updatebaseinfo();
			}else{
				Toast.makeText(getActivity(), "身份证号不能为空", Toast.LENGTH_SHORT).show();
			}
		
		}else{
			Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void updatebaseinfo(){
		try {
			// Name and ID number are URL-encoded as UTF-8, while gender goes as the integer index;
			// an encoding exception is only printed, so no request is made.
			mApi.updateBaseinfo(sp_userid, sp_pass, URLEncoder.encode(name,"utf-8"), genderid, URLEncoder.encode(idcard,"utf-8"), new APICallback() {

				@Override
				public void onstart(ProgressDialog progressDialog) {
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
						if(response.getString("suc").equals("y")){
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
							
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("USER_NAME", name);
							// Converts the index back to its label, so the stored USER_SEX matches
							// what onCreateView maps back to 0 or 1; the stored name is the raw,
							// unencoded text.
							editor.putString("USER_SEX", dataList.get(genderid));
							editor.putString("USER_CARDID", fm_person_edit_idcard.getText().toString());
							editor.commit();
							
						}else if(response.getString("suc").equals("n")){
							Toast.makeText(getActivity(), response.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(String errmes, ProgressDialog progressDialog, Bundle data) {
					if (mProgressDialog != null&&mProgressDialog.isShowing()) {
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
	
	
	/** 拍照，之后裁剪  */
    public void takePicture() {
    	// Starts the camera through the fragment, so the result returns to this fragment's
    	// onActivityResult as Utility.REQUEST_CODE_CAMERA.
    	Utility.getPictureFromCamera_fragment(this, getActivity(), TEMP);
		ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
    }

    public void openAlbum() {
    	Utility.getPictureFormLocal_fragment(this, getActivity());
    	ImageFileUtils.setMkdir(ImageFileUtils.getImageTmpDir());
    }
	
    /**对图片进行剪裁*/
    public void cropImageUri(Uri uri) {
    	// A millisecond timestamp gives each crop a distinct .png name in the temp directory, e.g.
    	// "<tmpdir>1700000000000.png".
    	CROPPED_IMAGE_FILEPATH = ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() + ".png";
		CropIntent intent = new CropIntent();
		intent.setImagePath(uri);
		intent.setOutputPath(CROPPED_IMAGE_FILEPATH);
		startActivityForResult(intent.getIntent(getActivity()),
				IMAGE_CROP_CAPTURE);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Crop and album results are handled only when an Intent comes back, and their resultCode
    	// is not checked; the camera result is expected to arrive with no Intent.
    	if (data != null) {
    		switch (requestCode) {
			case IMAGE_CROP_CAPTURE: {
				uploadnew(data);
			}
				break;
			// The picked image is not uploaded directly; it is sent through the crop step first,
			// like a camera shot.
			case Utility.REQUEST_CODE_ALBUM:// 从图库拿图
				Uri uri = data.getData();
				cropImageUri(uri);
				break;
    		}
    	} else {
    		// 从相机拍照之后，调用剪裁图片的方法
			if (requestCode == Utility.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
				// Reads the photo from the fixed temp location the camera wrote to, re-saves it as
				// a timestamped PNG, and crops that copy.
				imageFile = Constant.TEMP_SDCARD_DIR + "/" + TEMP;
				// The second argument is passed through to Utility unchanged.
				Bitmap bpShow = Utility.getBitmapFromSDcard(imageFile, 250000);
				mFilePath = ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() + ".png";
				Log.v("mFilePath", mFilePath);
				ImageFileUtils.savePngImage(bpShow, mFilePath);
				cropImageUri(Uri.fromFile(new File(mFilePath)));
			}
    	}
    }
    
    /*** 从裁剪后返回的图像数据，*/
    private void upload(Intent data) {
    	// Handles the older crop flow, in which the crop activity returns a Bitmap in the "data"
    	// extra rather than writing a file.
    	mFileUri = null;
    	mFilePath = null;
    	Bitmap bitmap = null;
    	Bundle extras = data.getExtras();
        if (extras != null) {
            bitmap = extras
                    .getParcelable("data");
            if (bitmap == null) {
                Log.i("ImageUpload", "无法获取图片数据");
                Toast.makeText(getActivity(), "无法获取图片数据", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
        	Toast.makeText(getActivity(), "获取图片数据失败", Toast.LENGTH_SHORT).show();
        }
        if (mBitmap != null) {
        	mBitmap.recycle();
        	mBitmap = null;
        }

        // mBitmap receives the compressed copy, but the uncompressed bitmap is what is saved and
        // uploaded.
        mBitmap = ImageFileUtils.compressImage(bitmap);// 压缩图片
        mFilePath = ImageFileUtils.getImageTmpDir() + System.currentTimeMillis() + ".png";
        ImageFileUtils.savePngImage(bitmap, mFilePath);
        mFileUri = Uri.fromFile(new File(mFilePath));
        if (mFileUri != null) {
            // The upload runs in the background while the same file is decoded into mBitmap on the
            // calling thread.
            AsyncTask<String, Integer, String> task = new UploadImageTasks();
            task.execute(mFilePath);
            try {
				ContentResolver cr = getActivity().getContentResolver();
				InputStream in = cr.openInputStream(mFileUri);
				mBitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	
    }
    
    /**
     * Crop results are read from CROPPED_IMAGE_FILEPATH, so the Intent argument is ignored; an
     * empty path means no crop was started through cropImageUri.
     */
    private void uploadnew(Intent data) {
    	mFileUri = null;
    	mFilePath = null;
    	if(CROPPED_IMAGE_FILEPATH==null||"".equals(CROPPED_IMAGE_FILEPATH)){
    		Toast.makeText(getActivity(), "获取图片数据失败", Toast.LENGTH_SHORT).show();
    		return;
    	}
        if (mBitmap != null) {
        	mBitmap.recycle();
        	mBitmap = null;
        }

        // mFilePath must remain this file until savePicIds succeeds, because that callback decodes
        // it to update the thumbnail.
        mFilePath = CROPPED_IMAGE_FILEPATH;
        mFileUri = Uri.fromFile(new File(mFilePath));
      
        if (mFileUri != null) {
            AsyncTask<String, Integer, String> task = new UploadImageTasks();
            task.execute(mFilePath);
            // Decoding happens on the UI thread in parallel with the upload, which only reads the
            // file.
            try {
				ContentResolver cr = getActivity().getContentResolver();
				InputStream in = cr.openInputStream(mFileUri);
				mBitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	
    }
    
    /**
     * Second step of a photo upload: it binds the uploaded file's id to the user under
     * parameterName. The thumbnail and stored URL change only when this call succeeds.
     */
    private void savePicIds(String id){
    	try {
			mApi.savePicIds(sp_userid, sp_pass , parameterName , id, new APICallback() {

				@Override
				public void onstart(ProgressDialog progressDialog) {}

				@Override
				public void onSucess(JSONObject response, ProgressDialog progressDialog, Bundle data) {
					try {
						if(response.getString("suc").equals("y")){
							Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
							// The thumbnail comes from the local cropped file, so it appears
							// without downloading the uploaded copy again.
							Bitmap bt = BitmapFactory.decodeFile(mFilePath);
							SharedPreferences.Editor editor = sp.edit();
							// fileObject picks both the ImageView and the preference key, e.g.
							// "vehlic" updates attachmentPathimg_vehlic and USER_VEHLIC.
							if("cardpic".equals(fileObject)){
								attachmentPathimg_idcard.setImageBitmap(bt);
								editor.putString("USER_CARDPIC", personImgurlDisplay);
							}else if("perpic".equals(fileObject)){
								attachmentPathimg_person.setImageBitmap(bt);
								editor.putString("USER_PERPIC", personImgurlDisplay);
							}else if("drvlic".equals(fileObject)){
								attachmentPathimg_drvlic.setImageBitmap(bt);
								editor.putString("USER_DRVLIC", personImgurlDisplay);
							}else if("vehlic".equals(fileObject)){
								attachmentPathimg_vehlic.setImageBitmap(bt);
								editor.putString("USER_VEHLIC", personImgurlDisplay);
							}else if("vehpic".equals(fileObject)){
								attachmentPathimg_vehpic.setImageBitmap(bt);
								editor.putString("USER_VEHPIC", personImgurlDisplay);
							}
							editor.commit();
							
						}else if(response.getString("suc").equals("n")){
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
    
    /**
     * Posts the file at params[0] to the endpoint picked by the last slot tap, shows a progress
     * dialog while running, and passes the returned id on to savePicIds.
     */
    class UploadImageTasks extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ECProgressDialog(getActivity());
			mProgressDialog.setPressText("正在上传头像...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            UploadImage ui = new UploadImage();
            String reStr;
            // An upload is attempted only with a path argument and a non-empty App.userId.
            if (params.length > 0 && !TextUtils.equals("", App.userId)) {
                String path = params[0];
                File imageFile = new File(path);

                // The request sends the file with a null second argument, so the user is
                // identified by whatever UploadImage and the session carry, not by form fields.
                String postUrl = App.ipOfFile + uploadFileInterfaceName;
               
                reStr = ui.post(postUrl, null, imageFile);

            } else {
                // This fallback has no "suc" key, so getString in onPostExecute throws and the
                // catch there tells the user.
                reStr = "{\"success\":\"false\"}";
            }
            return reStr;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
            if (result != null) {
            	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    				mProgressDialog.dismiss();
    				mProgressDialog = null;
    			}
                try {

                    // Expected reply shape: {"suc":"y","<fileObject>":{"url":...,"id":...}}; e.g.
                    // after a "perpic" tap, the url and id are read from json.perpic.
                    JSONObject json = new JSONObject(result);
                    boolean success = TextUtils.equals("y", json
                            .getString("suc"));
                    if (success) {
                    	personImgurlDisplay = json.getJSONObject(fileObject).getString("url");
                    	savePicIds(json.getJSONObject(fileObject).getString("id"));
                        
                    } else {
                    	
                    	Toast.makeText(getActivity(),json.getString("err"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
	
}
