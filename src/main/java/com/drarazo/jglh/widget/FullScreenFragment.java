/*
 * A dialog built on EventDialogFragment that shows one image and dismisses itself when the image
 * is tapped, so the listener's onOpened and onClose still fire. The image resource is read once in
 * onCreateView, so setImgres must be called before the view is created.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drarazo.pta.R;

public class FullScreenFragment extends EventDialogFragment {
	public static String TAG = FullScreenFragment.class
			.getSimpleName();

	ImageView fullscreen_background;

	int imgres = R.drawable.ic_alert_dailog_bg;

	/**
	 * @return the imgres
	 */

	public int getImgres() {
		return imgres;
	}

	/**
	 * @param imgres
	 *            the imgres to set
	 */
	public void setImgres(int imgres) {
		this.imgres = imgres;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle must run before the dialog is created, which happens later in the lifecycle
		// than onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog_1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.view_fullscreen, container,
				false);

		// 防止弹出键盘
		this.getDialog().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Inside the click listener, this refers to the listener, so the fragment is captured here
		// to dismiss it.
		final FullScreenFragment fragment = this;

		fullscreen_background = (ImageView) mainView
				.findViewById(R.id.fullscreen_background);
		fullscreen_background.setImageResource(imgres);

		fullscreen_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fragment.dismiss();
			}
		});

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
