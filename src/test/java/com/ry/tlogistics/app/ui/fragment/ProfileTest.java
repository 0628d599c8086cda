/*
 * Exercises the driver profile reached from MainActivity's drawer and edited in CarDriverActivity.
 * It covers saving personal and vehicle data, refusing incomplete forms and audited users, keeping
 * one page after recreation, and taking or picking a photo that is cropped in CropImageActivity,
 * uploaded and recorded. Every test calls openEdit first, because it starts the server and sets
 * main and editIntent, which back() and the assertions rely on. Robolectric does not pass an
 * activity's result to the activity that started it, so back() and receiveResult do that by hand.
 */
package com.ry.tlogistics.app.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;
import com.ry.tlogistics.app.StandIn;
import com.ry.tlogistics.app.net.API;
import com.ry.tlogistics.app.net.APICallback;
import com.ry.tlogistics.app.ui.activity.CarDriverActivity;
import com.ry.tlogistics.app.ui.activity.MainActivity;
import com.ry.tlogistics.app.utils.Constant;
import com.ry.tlogistics.app.utils.crop.CropImageActivity;
import com.ry.tlogistics.app.utils.crop.CropIntent;

import stubserver.StubServer;

/** The personal and car pages, their edit screen (CarDriverActivity), and photos cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The exact text the mode wheel shows and the car page repeats; findByText and the final
	 * assertion both compare against it.
	 */
	private static final String MODE = "中型货车(5.0吨,6.8长*2.3宽*2.5高)";
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	/**
	 * Set by openEdit; this is the page that started the edit screen and receives its result in
	 * back().
	 */
	private MainActivity main;
	/**
	 * Reused both to build CarDriverActivity and to match the result handed back in back().
	 */
	private Intent editIntent;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in and opens drawer item 4 (personal) or 5 (car); an empty profile opens its edit screen itself. */
	private CarDriverActivity openEdit(String phone, int item) throws Exception {
		server = StandIn.startServer();
		StandIn.login(phone, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.left_drawerone)).performItemClick(null, item, item);
		// Runs the work posted by the click, so any activity it starts has been recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		editIntent = shadowOf(main).getNextStartedActivity();
		// No started activity means the page itself came up, so the edit screen is reached through
		// its ll_info_person row.
		if (editIntent == null) {
			main.findViewById(R.id.ll_info_person).performClick();
			editIntent = shadowOf(main).getNextStartedActivity();
		}
		return Robolectric.buildActivity(CarDriverActivity.class, editIntent).setup().get();
	}

	/** Leaves the edit screen by its back button and hands its result to the page that opened it. */
	private void back(CarDriverActivity edit) {
		edit.findViewById(R.id.return_back).performClick();
		// The result code and intent are read from the edit screen after its back button has
		// finished it.
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Taps this row of the wheel dialog just opened and confirms. */
	private static void pick(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		// If the dialog does not hold that label yet, findByText yields nothing and the click
		// throws.
		StandIn.findByText(d.getWindow().getDecorView(), item).performClick();
		d.findViewById(R.id.xi_submit).performClick();
	}

	@Test
	public void personalPageShowsTheEditedProfile() throws Exception {
		// 13800000002 is the unaudited account used by every editable test; 13800000001 is the
		// audited one.
		CarDriverActivity edit = openEdit("13800000002", 4);
		StandIn.type(edit, R.id.fm_person_edit_name, "王小明");
		edit.findViewById(R.id.fm_person_edit_gender).performClick();
		pick("女");
		StandIn.type(edit, R.id.fm_person_edit_idcard, "410105199001011234");
		edit.findViewById(R.id.btn_fm_person_edit_comp).performClick();
		// The toast comes only with the server's answer, so it is waited for rather than read at
		// once.
		StandIn.await(() -> "个人信息已保存".equals(ShadowToast.getTextOfLatestToast()));
		back(edit);
		// The page's texts fill in asynchronously after the result is delivered, so the new name
		// is awaited before the other fields are compared.
		StandIn.await(() -> "王小明".equals(StandIn.text(main, R.id.fm_personinfromation_username)));
		assertEquals("女", StandIn.text(main, R.id.fm_personinfromation_sex));
		assertEquals("410105199001011234", StandIn.text(main, R.id.fm_personinfromation_cardid));
		assertEquals("13800000002", StandIn.text(main, R.id.fm_personinfromation_phone));
		// The audit-status marker stays visible for this unaudited account; the audited test
		// expects GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.audit_status_code_).getVisibility());
	}

	@Test
	public void carPageShowsTheChosenModeAndBrandNumber() throws Exception {
		CarDriverActivity edit = openEdit("13800000002", 5);
		// the modes come from getVehModes: open the wheel until they are there
		StandIn.await(() -> {
			edit.findViewById(R.id.mode).performClick();
			if (StandIn.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MODE) != null) {
				return true;
			}
			ShadowDialog.getLatestDialog().dismiss();
			return false;
		});
		pick(MODE);
		StandIn.type(edit, R.id.brandno, "豫B54321");
		edit.findViewById(R.id.btn_caredit_complete).performClick();
		StandIn.await(() -> "车辆信息已保存".equals(ShadowToast.getTextOfLatestToast()));
		back(edit);
		StandIn.await(() -> "豫B54321".equals(StandIn.text(main, R.id.fm_personinfromation_brandno)));
		assertEquals(MODE, StandIn.text(main, R.id.fm_personinfromation_mode));
	}

	@Test
	public void incompleteProfileAndVehicleAreRefused() throws Exception {
		CarDriverActivity edit = openEdit("13800000002", 4);
		View save = edit.findViewById(R.id.btn_fm_person_edit_comp);
		StandIn.type(edit, R.id.fm_person_edit_name, "王小明");
		StandIn.type(edit, R.id.fm_person_edit_idcard, "410105199001011234");
		// each toast is read before the looper runs: the screen refused, the server was not asked
		save.performClick();
		// Name and ID are filled but no gender was picked, so the gender refusal is the one
		// expected.
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.fm_person_edit_gender).performClick();
		pick("男");
		StandIn.type(edit, R.id.fm_person_edit_name, "");
		save.performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		StandIn.type(edit, R.id.fm_person_edit_name, "王小明");
		StandIn.type(edit, R.id.fm_person_edit_idcard, "");
		save.performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		// After bt_col and an idle loop, the vehicle fields and their save button are present on
		// the same screen.
		edit.findViewById(R.id.bt_col).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.type(edit, R.id.brandno, "豫B54321");
		edit.findViewById(R.id.btn_caredit_complete).performClick();
		// No mode was chosen, so the vehicle save is refused even though a plate number is filled.
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreatedEditScreenHoldsOnePage() throws Exception {
		// Called only for its effects: it starts the server, logs in and leaves the car-page
		// intent in editIntent.
		openEdit("13800000002", 5);
		ActivityController<CarDriverActivity> edit = Robolectric.buildActivity(CarDriverActivity.class, editIntent)
				.setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) edit.get().findViewById(R.id.show_order_view)).getChildCount());
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are 0; x and y are relative to the view that receives the
		// event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void pictureIsCroppedUploadedAndSavedUnderItsSlot() throws Exception {
		CarDriverActivity edit = openEdit("13800000002", 4);
		// a blue picture with a red stripe down its left side (Robolectric decodes what it wrote itself)
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, Color.RED);
			}
		}
		View tile = edit.findViewById(R.id.ll_attachmentPathimg_person);

		// what the camera wrote goes to the crop screen (Robolectric can't start the camera with a file Uri)
		File shot = new File(Constant.TEMP_SDCARD_DIR + "/temp.jpg");
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// PNG is lossless, so red and blue decode exactly despite the .jpg name.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Fragment page = edit.getSupportFragmentManager().findFragmentById(R.id.show_order_view);
		page.onActivityResult(5, Activity.RESULT_CANCELED, null); // the camera closed without a picture
		IntentForResult none = shadowOf(edit).getNextStartedActivityForResult();
		// A cancelled shot may start nothing, or something else, but never a crop request carrying
		// IMAGE_PATH.
		assertFalse(none != null && none.intent.hasExtra(CropIntent.IMAGE_PATH));
		page.onActivityResult(5, Activity.RESULT_OK, null);
		Uri shotCopy = shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra(CropIntent.IMAGE_PATH);
		// The full 300-pixel width shows the crop screen receives the whole shot.
		assertEquals(300, BitmapFactory.decodeFile(shotCopy.getPath()).getWidth());

		// the album answers with the picture's Uri
		tile.performClick();
		// The tile opens a popup window, and its Photo item starts the album request whose answer
		// is supplied next.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		File output = new File(cropIntent.getStringExtra(CropIntent.OUTPUT_PATH));
		// The crop intent must resolve to an activity declared in the manifest; otherwise it could
		// not be started outside the test.
		assertNotNull(app.getPackageManager().resolveActivity(cropIntent, 0));

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// Cancel must end with RESULT_CANCELED and leave OUTPUT_PATH unwritten.
		StandIn.findByText(crop.getWindow().getDecorView(), "取消").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertFalse(output.exists());

		// drag the square to the picture's top left corner, narrow it from that corner, save
		crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		View window = crop.findViewById(R.id.CropWindow);
		// Gives the y of the picture's top edge, assuming the picture is scaled to the window's
		// width and centred vertically. For example, a 600×800 window shows it 400 high, so top =
		// (800 − 400) / 2 = 200.
		float top = (window.getHeight() - 200f * window.getWidth() / 300) / 2;
		// Dragging from the centre to far outside the view pushes the square until it stops at the
		// picture's top left corner.
		touch(window, MotionEvent.ACTION_DOWN, window.getWidth() / 2, window.getHeight() / 2);
		touch(window, MotionEvent.ACTION_MOVE, -1000, -1000);
		touch(window, MotionEvent.ACTION_UP, -1000, -1000);
		// Grabbing the corner at (1, top + 1) and moving it 20 px right narrows only the width.
		// The crop must therefore come out taller than wide, with its left column still red and
		// its right column blue.
		touch(window, MotionEvent.ACTION_DOWN, 1, top + 1);
		touch(window, MotionEvent.ACTION_MOVE, 21, top + 1);
		touch(window, MotionEvent.ACTION_UP, 21, top + 1);
		StandIn.findByText(crop.getWindow().getDecorView(), "保存").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(output.getPath());
		assertTrue(saved.getWidth() < saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(0, 0));
		assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 1, 0));

		// uploaded, saved under perpic, shown in its slot
		shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ImageView slot = (ImageView) edit.findViewById(R.id.attachmentPathimg_person);
		StandIn.await(() -> slot.getDrawable() != null);
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = app.getSharedPreferences("userInfo", 0);
		String url = sp.getString("USER_PERPIC", "");
		// The image server must return exactly the bytes the crop screen wrote, found at
		// App.ipOfIMG plus the URL saved under USER_PERPIC.
		try (InputStream in = new URL(App.ipOfIMG + url).openStream()) {
			assertArrayEquals(Files.readAllBytes(output.toPath()), in.readAllBytes());
		}
		JSONObject[] answer = new JSONObject[1];
		// Asking getbaseinfo directly shows the upload was recorded for the perpic slot only,
		// while cardpic stays empty.
		new API(app).getbaseinfo(sp.getString("USER_ID", ""), sp.getString("USER_PASSWORD", ""), new APICallback() {
			@Override
			public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
				answer[0] = response;
			}
		});
		StandIn.await(() -> answer[0] != null);
		assertEquals(url, answer[0].getJSONObject("info").getString("perpic"));
		assertEquals("", answer[0].getJSONObject("info").getString("cardpic"));
	}

	@Test
	public void auditedUserCannotEdit() throws Exception {
		CarDriverActivity edit = openEdit("13800000001", 4);
		// This audited account has a seeded name; waiting for it ensures the page has its data
		// before the checks.
		StandIn.await(() -> "李建国".equals(StandIn.text(main, R.id.fm_personinfromation_username)));
		assertEquals(View.GONE, main.findViewById(R.id.audit_status_code_).getVisibility());
		assertFalse(edit.findViewById(R.id.fm_person_edit_name).isEnabled());
		assertFalse(edit.findViewById(R.id.fm_person_edit_idcard).isEnabled());
		// Each control is paired with the toast its refusal shows. bt_col maps to null because it
		// is clicked only to bring up the vehicle controls.
		Object[][] refusals = {{R.id.fm_person_edit_gender, "已审核用户，不能选择修改用户性别"},
				{R.id.ll_attachmentPathimg_person, "已审核用户，不能修改上传照片"},
				{R.id.btn_fm_person_edit_comp, "已审核用户，不能修改用户信息"},
				{R.id.bt_col, null},
				{R.id.mode, "已经审核，不能选择修改用户车型"},
				{R.id.btn_caredit_complete, "已经审核，不能选择修改用户信息"}};
		for (Object[] r : refusals) {
			edit.findViewById((Integer) r[0]).performClick();
			// Each click is followed by idling, so its toast or page switch has happened before
			// the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (r[1] != null) {
				assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			}
		}
		assertFalse(edit.findViewById(R.id.brandno).isEnabled());
		// An audited user's photo tile must not have opened its popup window.
		assertNull(shadowOf(app).getLatestPopupWindow());
	}
}
