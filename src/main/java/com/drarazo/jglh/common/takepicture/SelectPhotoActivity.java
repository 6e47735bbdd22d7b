/*
 * A short-lived chooser: each button starts another app for a result. onActivityResult stores what
 * came back under a fresh time-stamped name, sets the result and finishes on every answer,
 * successful or not. The request code both picks the intent and tells onActivityResult how to read
 * the answer: a Bitmap extra for TAKE, a content stream for PICK.
 */
package com.drarazo.jglh.common.takepicture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.pta.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera app or picks one from the gallery, keeps it as a file in the
 * picture folder and hands its path back: a gallery pick answers RESULT_OK with "SelectPhotoPath",
 * a camera shot answers RESULT_CAMERA with "SelectPhotoPathCam". Cancel answers RESULT_CANCELED.
 */
public class SelectPhotoActivity extends BaseActivity {

	/**
	 * Not a standard result code, so callers must check it as well as RESULT_OK to catch camera
	 * shots.
	 */
	public static final int RESULT_CAMERA = 1001;

	static final int TAKE = 1;
	static final int PICK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.activity_select_photo, false);
		findViewById(R.id.rtt_photo_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera permission is declared, so the camera app may only be asked once it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.CAMERA }, TAKE);
				} else {
					start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE);
				}
			}
		});
		findViewById(R.id.rtt_photo_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
			}
		});
		findViewById(R.id.rtt_photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void start(Intent intent, int requestCode) {
		try {
			// When no app handles the intent the exception is caught and a toast shown, and the
			// chooser stays open.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			ToastHolder.showErrorToast("没有可用的相机或相册");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty grant array when the request is interrupted, does nothing; the
		// user can tap the camera button again.
		if (requestCode == TAKE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing data intent skips saving and sets no result, so the caller
		// sees RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			// The millisecond time stamp gives each saved photo its own name.
			String path = FileHolder.getDirPic(this) + "photo_" + System.currentTimeMillis() + ".jpg";
			try {
				OutputStream out = new FileOutputStream(path);
				try {
					if (requestCode == TAKE) {
						// With no output file given, the camera app returns its picture in "data".
						((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
					} else {
						// The picked item is copied byte for byte, so it keeps the format of its
						// source even though the name ends in .jpg.
						InputStream in = getContentResolver().openInputStream(data.getData());
						FileHolder.copyStream(in, out);
						in.close();
					}
				} finally {
					// Closing in finally keeps the file stream from leaking when compress or the
					// copy throws.
					out.close();
				}
				if (requestCode == TAKE) {
					setResult(RESULT_CAMERA, new Intent().putExtra("SelectPhotoPathCam", path));
				} else {
					setResult(RESULT_OK, new Intent().putExtra("SelectPhotoPath", path));
				}
			} catch (Exception e) {
				// After a failure no result is set, and a partly written file may stay in the
				// folder.
				ToastHolder.showErrorToast("获取图片失败");
			}
		}
		// The activity finishes on every answer, so the caller gets exactly one result.
		finish();
	}
}
