/*
 * Image editing activity that keeps zoom, rotation and flip settings and re-renders the image
 * after each change. Each edit method adjusts one setting and calls processImageMatrix, which
 * either shows restfile unchanged or draws a transformed copy into a "z"-prefixed cache file and
 * shows that. Cropping resets the settings and sends restfile to an external crop activity that
 * writes to a "c"-prefixed cache file; on success, the cropped file replaces restfile. Saving
 * copies dectFile to a new picture file name and returns its path and name to the caller.
 */
package com.drarazo.pta.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.drarazo.pta.R;
import com.drarazo.pta.image.ImageEditManager.IBottom;
import com.drarazo.pta.image.ImageEditManager.IImageEdit;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.widget.BuActionBar;

import java.io.File;

public class ImageEdit extends PtaImageLoader implements IImageEdit,
		IBottom {

	private float scale = 1.0f;// 缩放
	private float degree = 0.0f;// 旋转角度
	/**
	 * swapHorizontal and swapVertical toggle bit 0 and bit 1 separately with XOR, so pressing
	 * either one twice returns to the previous state.
	 */
	private int reverseflag = 0;// 翻转标识0正常，1水平，2垂直，3水平垂直

	private final static int REQ_CROP_BIG_PICTURE = 0xab11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButtomViewlogic bottomBarLogic = new ButtomViewlogic(this,
				new BottomViewHolder());
		bottomBarLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.img_edit);
		actionBar.addAction(new IImageEdit.SaveAction(this));
	}

	@Override
	public void setResult() {
		Intent intent = new Intent();
		String fileName = FileHolder.RandomFileName.getPicFileName();
		File fd = new File(fileName);
		FileHolder.copyFile(dectFile, fd);
		intent.putExtra("output", fileName);
		intent.putExtra("file_name", fd.getName());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void zoomIn() {
		// Zooming in lowers the scale and zooming out raises it, in steps of 0.1; both stop near
		// the 0.1 and 1.0 bounds.
		if (scale > 0.1) {
			scale -= 0.1;
			processImageMatrix();
		}
	}

	@Override
	public void zoomOut() {
		if (scale < 1) {
			scale += 0.1;
			processImageMatrix();
		}
	}

	@Override
	public void rotateLeft() {
		// Java's % keeps the sign of the left operand, so left turns give negative angles. From 0,
		// one press gives -90, and four presses give -360 % 360 = -0.0, which still equals 0.0f in
		// processImageMatrix.
		degree -= 90;
		degree %= 360;
		processImageMatrix();
	}

	@Override
	public void rotateRight() {
		degree += 90;
		degree %= 360;
		processImageMatrix();
	}

	@Override
	public void swapHorizontal() {
		reverseflag ^= 1;
		processImageMatrix();
	}

	@Override
	public void swapVertical() {
		reverseflag ^= 2;
		processImageMatrix();
	}

	@Override
	public void toCrop() {
		// dectFile becomes the new base and the settings are reset, so the crop and any later
		// edits start from that file with no transform pending.
		restfile = dectFile;
		scale = 1.0f;
		degree = 0.0f;
		reverseflag = 0;
		File f = new File(getExternalCacheDir(), "c" + restfile.getName());
		CropImageUri(Uri.fromFile(restfile), Uri.fromFile(f),
				REQ_CROP_BIG_PICTURE);
	}

	private void processImageMatrix() {
		// With no rotation, flip or zoom, the base file is shown directly and the decode and
		// re-encode are skipped.
		if (0.0f == degree && 0 == reverseflag && 1.0f == scale) {
			updateUI(restfile, false);
		} else {
			// Each render starts from restfile with all current settings applied together, not
			// from the previous rendered result; both bitmaps are recycled once they have been
			// used.
			Bitmap bm = ImageDispose.getBitmapFromFile(restfile, 1800, 1800);
			Bitmap bmp = ImageDispose.toMatrix(bm, degree, scale, reverseflag);
			bm.recycle();
			System.gc();
			File f = new File(getExternalCacheDir(), "z" + restfile.getName());
			// The display switches only if the cache file was saved; otherwise the previous image
			// stays on screen.
			if (FileHolder.saveFile(f, ImageDispose.bitmap2Bytes(bmp))) {
				updateUI(f, false);
			}
			bmp.recycle();
			System.gc();
		}
	}

	private void CropImageUri(Uri uri, Uri outuri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQ_CROP_BIG_PICTURE == requestCode) {
			if (RESULT_OK == resultCode) {
				// The crop output path is rebuilt from the same "c" prefix and restfile name used
				// in toCrop. A missing or empty file has length 0 and is ignored; otherwise it is
				// renamed over restfile and shown.
				File f = new File(getExternalCacheDir(), "c" + restfile.getName());
				if (f.length() > 0) {
					f.renameTo(restfile);
					updateUI(restfile, false);
				}
			}
		}
	}
	
}
