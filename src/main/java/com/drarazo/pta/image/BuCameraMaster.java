/*
 * Takes a photo through the device's camera app for a screen. initUI finds the camera view and
 * attaches a ResultFragment without views. takePicture starts the camera intent from that
 * fragment, so the result comes back to ResultFragment.onActivityResult, which calls pictureTaken.
 * pictureTaken shows a reduced copy of the fixed temporary file and notifies the listener, first
 * onPreTakePicture and then onPictureTaken. initUI must run after the layout is set and before
 * takePicture.
 */
package com.drarazo.pta.image;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.drarazo.pta.R;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.misc.StartHelper;

/**
 * The camera of a screen. The device's camera app takes the photo into FileHolder's temporary
 * camera file and hands it back as its result; the screen's camera view (R.id.myCameraView) shows
 * the photo until the preview restarts. No Camera object is held, so the listener gets null.
 */
@SuppressWarnings("deprecation")
public interface BuCameraMaster {

	interface TakePictureListenser {
		/** A tap on the camera view. */
		void cameraOnClick(Camera camera);

		/** The photo's file. */
		void onPictureTaken(Camera camera, String path);

		/** A photo came back and is about to be handed on. */
		void onPreTakePicture();
	}

	class BuCameraLogic implements View.OnClickListener {
		/**
		 * Request code matched in ResultFragment; results carrying any other code are ignored.
		 */
		static final int REQUEST_TAKE_PICTURE = 45314;
		static final String TAG = BuCameraLogic.class.getName();

		private final Activity activity;
		private TakePictureListenser listener;
		private ImageView cameraView;
		private ResultFragment resultFragment;

		public BuCameraLogic(Activity activity) {
			this.activity = activity;
		}

		public void setTakePictureListenser(TakePictureListenser listener) {
			this.listener = listener;
		}

		/**
		 * Needs the screen's content view; the camera app's result reaches this logic through a
		 * fragment without views added to the screen.
		 */
		public void initUI() {
			cameraView = (ImageView) activity.findViewById(R.id.myCameraView);
			cameraView.setOnClickListener(this);
			FragmentManager manager = activity.getFragmentManager();
			// A fragment the FragmentManager kept from before the activity was recreated is reused
			// rather than added a second time.
			resultFragment = (ResultFragment) manager.findFragmentByTag(TAG);
			if (resultFragment == null) {
				resultFragment = new ResultFragment();
				// commitAllowingStateLoss lets the add go through even after the activity saved
				// its state. executePendingTransactions attaches the fragment at once, so
				// takePicture can start an activity from it right away.
				manager.beginTransaction().add(resultFragment, TAG).commitAllowingStateLoss();
				manager.executePendingTransactions();
			}
			// Set on every initUI, so a reused fragment forwards results to the current logic and
			// not to one from a destroyed activity.
			resultFragment.logic = this;
		}

		public void takePicture() {
			try {
				// The intent is started from the fragment, not the activity, so the result is
				// delivered to ResultFragment.
				resultFragment.startActivityForResult(
						StartHelper.getTakePhotoIntent(FileHolder.RandomFileName.getFixTempFileJPG()),
						REQUEST_TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
				// When no app handles the camera intent, the user gets an error toast and nothing
				// else happens.
				ToastHolder.showErrorToast(activity, R.string.photo_camean_not_found);
			}
		}

		/** Clears the photo shown. */
		public void reStartPreview() {
			cameraView.setImageDrawable(null);
		}

		@Override
		public void onClick(View v) {
			// No Camera object exists here, so null is passed.
			listener.cameraOnClick(null);
		}

		final void pictureTaken() {
			// Reads the same fixed file the camera intent was told to write; each new photo
			// overwrites the previous one.
			String path = FileHolder.RandomFileName.getFixTempFileJPG();
			// onPreTakePicture comes before the decode so the screen can show progress;
			// onPictureTaken comes after the view has the bitmap.
			listener.onPreTakePicture();
			cameraView.setImageBitmap(FileHolder.getSmallBitmap(path));
			listener.onPictureTaken(null, path);
		}
	}

	/** Receives the camera app's result for the logic. */
	class ResultFragment extends Fragment {
		BuCameraLogic logic;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled captures and other request codes are dropped. logic is null only until
			// initUI runs for this fragment, for example after the activity is recreated.
			if (logic != null && requestCode == BuCameraLogic.REQUEST_TAKE_PICTURE
					&& resultCode == Activity.RESULT_OK) {
				logic.pictureTaken();
			}
		}
	}
}
