/*
 * A dialog fragment base that reports its view lifecycle to a DialogEventListener and keeps a flag
 * telling whether its view exists. onActivityCreated sets the flag and calls onOpened.
 * onDestroyView clears the flag and calls onClose before the view is torn down. The flag is read
 * and written through synchronized accessors.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.drarazo.jglh.MainActivity;

public class EventDialogFragment extends DialogFragment {
	static final String TAG = EventDialogFragment.class
			.getSimpleName();

	public synchronized boolean isViewValidated() {
		return isViewValidated;
	}

	public synchronized void setViewValidated(boolean isViewValidated) {
		this.isViewValidated = isViewValidated;
	}

	boolean isViewValidated = false;

	/**
	 * This must be set before the dialog is shown for onOpened to be delivered.
	 */
	DialogEventListener listener;

	Fragment saveLastFragment;

	public void setEventListener(DialogEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setViewValidated(true);
		boolean isMainActivty = getActivity() instanceof MainActivity;
		if (listener != null) {
			listener.onOpened();
		}

	}

	@Override
	public void onDestroyView() {
		setViewValidated(false);
		boolean isMainActivty = getActivity() instanceof MainActivity;
		if (listener != null) {
			listener.onClose();
		}

		super.onDestroyView();
	}

	public interface DialogEventListener {
		void onOpened();

		void onClose();
	}
}
