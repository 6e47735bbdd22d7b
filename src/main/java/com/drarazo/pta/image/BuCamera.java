/*
 * Screen that runs BuCameraLogic. A tap on the button or on the camera view starts the camera app,
 * and the logic reports back through TakePictureListenser. The screen shows loading while the
 * photo is decoded, then finishes with the photo's path as a RESULT_OK result.
 */
package com.drarazo.pta.image;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;

/**
 * The camera as a screen of its own (SelectPicManager.toBuCamera): one photo, whose path goes back
 * under "rest_file".
 */
@SuppressWarnings("deprecation")
public class BuCamera extends PtaActivity implements BuCameraMaster, BuCameraMaster.TakePictureListenser,
		View.OnClickListener {

	private BuCameraLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.bu_camera);
		logic = new BuCameraLogic(this);
		// The listener is set before initUI wires the camera view's clicks to it.
		logic.setTakePictureListenser(this);
		logic.initUI();
		findViewById(R.id.btnTakePic).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		logic.takePicture();
	}

	@Override
	public void cameraOnClick(Camera camera) {
		logic.takePicture();
	}

	@Override
	public void onPictureTaken(Camera camera, String path) {
		dismissLoading();
		// The path is the fixed temporary camera file, so the caller must copy it before another
		// photo overwrites it.
		setResult(RESULT_OK, new Intent().putExtra("rest_file", path));
		finish();
	}

	@Override
	public void onPreTakePicture() {
		showLoading();
	}
}
