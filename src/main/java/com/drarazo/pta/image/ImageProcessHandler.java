/*
 * Routes an activity's result callbacks for image picking to a listener that can be overridden.
 * The hosting activity must forward onActivityResult here. For request codes 45313, 45314 and
 * 45316 with RESULT_OK, it calls onPicSelecedFromSdCard, onPicSelectedFromCamera or toSetImage;
 * any other result, or a missing listener, is ignored.
 */
package com.drarazo.pta.image;

import android.app.Activity;
import android.content.Intent;

import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.misc.StartHelper;

import java.lang.ref.WeakReference;

public class ImageProcessHandler {
	private PtaActivity mActivity;
	private ImageProcessListener imageProcessListener;

	public ImageProcessHandler(PtaActivity mActivity,
			ImageProcessListener imageProcessListener) {
		super();
		this.mActivity = new WeakReference<PtaActivity>(mActivity).get();
		this.imageProcessListener = imageProcessListener;
	}

	public ImageProcessHandler(PtaActivity mActivity) {
		super();
		this.mActivity = new WeakReference<PtaActivity>(mActivity).get();
	}

	public void setImageProcessListener(ImageProcessListener imageProcessListener) {
		this.imageProcessListener = imageProcessListener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (45313 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			if (null != imageProcessListener)
				imageProcessListener.onPicSelecedFromSdCard(mActivity, data);
		} else if (45314 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			if (null != imageProcessListener)
				imageProcessListener.onPicSelectedFromCamera(mActivity, data);
		} else if (45316 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			if (null != imageProcessListener)
				imageProcessListener.toSetImage(mActivity, data);
		}
	}

	/**
	 * Default hooks: the first two pass an image path to SelectPicManager.startPhotoZoom, and
	 * toSetImage does nothing, so subclasses override only what they need.
	 */
	public static class ImageProcessListener {
		public void onPicSelecedFromSdCard(Activity context, Intent data) {
			if (null != data) {
				// The returned content Uri is converted to a file path first; a null result Intent
				// skips the call entirely.
				SelectPicManager.startPhotoZoom(
						context,
						StartHelper.getRealpath(context,
								data.getData()));
			}
		}

		/**
		 * The data Intent is not read; the image is always taken from the fixed
		 * SelectPicManager.TAKE_PHOTO_PATH.
		 */
		public void onPicSelectedFromCamera(Activity context,
				Intent data) {
			SelectPicManager.startPhotoZoom(context,
					SelectPicManager.TAKE_PHOTO_PATH);
		}

		public void toSetImage(Activity context, Intent data) {
			
		}
	}

}
