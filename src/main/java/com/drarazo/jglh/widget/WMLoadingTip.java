/*
 * Titleless dialog fragment in the SimpleDialog style whose content is an empty layout holding a
 * BuLoadingTip, which is started as soon as the view is created.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarazo.pta.R;

public class WMLoadingTip extends DialogFragment {
	
	/**
	 * Holds AlertDialogFragment's simple name, not this class's.
	 */
	public static String TAG = AlertDialogFragment.class.getSimpleName();

	private BuLoadingTip buLoadingTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DialogFragment applies the style when it builds its dialog, so it is set here in
		// onCreate, before that happens.
		setStyle(STYLE_NO_TITLE, R.style.SimpleDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of bu_empty_view must be a ViewGroup for this cast and the addView below.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.bu_empty_view, container, false);
		buLoadingTip = new BuLoadingTip(getActivity());
		view.addView(buLoadingTip);
		buLoadingTip.loding();
		return view;
	}

}
