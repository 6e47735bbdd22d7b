/*
 * The two settings are read only in onCreateDialog, so setEnabledGesture and setCancelMode take
 * effect only when called before the dialog is shown. The dialog is a titleless window holding a
 * single hint TextView. onDismiss forwards to the listener after the base class has handled the
 * dismissal.
 */
package com.drarazo.jglh.common.audio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarazo.pta.R;

/**
 * The overlay shown while a push-to-talk recording runs (AudioRecorder records). With gestures
 * disabled the overlay lets touches through to the screen, whose helper follows the finger;
 * cancel mode shows the "slide up to cancel" hint. Closing it reports the recording complete.
 */
public class RecordDialogFragment extends DialogFragment {

	private boolean enabledGesture = true;
	private boolean cancelMode = false;
	private OnRecordCompleteListener onRecordCompleteListener;

	public void setEnabledGesture(boolean enabledGesture) {
		this.enabledGesture = enabledGesture;
	}

	/**
	 * Cancel mode can only be turned on; the same fragment never switches back to the recording
	 * hint.
	 */
	public void setCancelMode() {
		this.cancelMode = true;
	}

	public void setOnRecordCompleteListener(OnRecordCompleteListener onRecordCompleteListener) {
		this.onRecordCompleteListener = onRecordCompleteListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView hint = new TextView(getActivity());
		hint.setText(cancelMode ? R.string.record_hint_cancel : R.string.record_hint_recording);
		dialog.setContentView(hint);
		if (!enabledGesture) {
			// FLAG_NOT_TOUCHABLE passes every touch through to the window beneath, which is what
			// lets the screen follow the finger.
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onRecordCompleteListener != null) {
			// Every dismissal counts as a completed recording, whether it comes from code or from
			// the user closing the dialog.
			onRecordCompleteListener.recordCompleted();
		}
	}
}
