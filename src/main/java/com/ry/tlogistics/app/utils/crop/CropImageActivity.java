/*
 * The activity reads its two extras in onCreate, decodes the picture in two passes to limit
 * memory, and hands it to the CropWindow. On 保存 it asks the window for the cropped bitmap and
 * writes it through ImageFileUtils. A picture that can't be read ends the screen at once with
 * RESULT_CANCELED.
 */
package com.ry.tlogistics.app.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.utils.ImageFileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪：shows the picture of CropIntent.IMAGE_PATH in a CropWindow. 保存 writes the part
 * inside the crop rectangle as a PNG to CropIntent.OUTPUT_PATH and returns RESULT_OK with an
 * Intent; 取消 returns RESULT_CANCELED with no data.
 */
public class CropImageActivity extends Activity {

	/** The picture is decoded with at most this many pixels on its longer side, about. */
	private static final int MAX_SIDE = 1024;

	private CropWindow mCropWindow;
	private String mOutputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		mCropWindow = (CropWindow) findViewById(R.id.CropWindow);
		// The title bar holds 取消 then 保存; they have no ids.
		ViewGroup title = (ViewGroup) findViewById(R.id.TitleView);
		title.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		title.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		Uri image = getIntent().getParcelableExtra(CropIntent.IMAGE_PATH);
		mOutputPath = getIntent().getStringExtra(CropIntent.OUTPUT_PATH);
		// A missing Uri and a failed decode both take the same exit below.
		Bitmap bitmap = image == null ? null : decode(image);
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropWindow.setImageBitmap(bitmap);
	}

	private void save() {
		// On a false result the screen stays open, so the user can press 保存 again.
		if (!ImageFileUtils.savePngImage(mCropWindow.getCroppedImage(), mOutputPath)) {
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The result carries no data; the caller finds the image at the output path it chose.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/** Decodes the picture, scaled down by a power of two; null when it can't be read. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight without allocating pixels; that
			// stream is then used up, so a second one is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until the longer side fits: for a 3000×2000 picture, 3000/1
			// and 3000/2 are too large and 3000/4=750 is not, so inSampleSize is 4 and the bitmap
			// is 750×500.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
