/*
 * A title-less dialog with a title, a message, and OK and Cancel buttons whose presses go to an
 * OnOKCancelListener. newInstance keeps the texts both in fields and in the arguments bundle, and
 * onCreateDialog reads the bundle back before filling the views.
 */
package com.drarazo.jglh.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarazo.pta.R;

public class PromptDialogFragment extends DialogFragment {
	
	protected String title;
	protected String message; 
	protected OnOKCancelListener onOKCancelListener;
	
	public static PromptDialogFragment newInstance(String title,String message){
		PromptDialogFragment instance = new PromptDialogFragment();
		instance.title = title;
		instance.message = message;
		// The arguments bundle is restored when the fragment is recreated, while the fields and
		// the listener are not; after recreation the texts survive but the buttons only dismiss.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		instance.setArguments(args);
		return instance;
	}
	
	public void setOnOKCancelListener(OnOKCancelListener onOKCancelListener) {
		this.onOKCancelListener = onOKCancelListener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), 0);
		// The no-title feature has to be requested before setContentView adds content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_prompt);
		
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_prompt_title);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_prompt_message);
		
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString("title");
			message = args.getString("message");
		}
		
		tvTitle.setText(title);
		tvMessage.setText(message);
		
		final Button btnOK = (Button)dialog.findViewById(R.id.btn_prompt_ok);
		final Button btnCancel = (Button)dialog.findViewById(R.id.btn_prompt_cancel);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener, either button just dismisses the dialog.
				if(onOKCancelListener != null ) {
					if(v.getId() == btnOK.getId()) {
						onOKCancelListener.onOK();
						dialog.dismiss();
					} else if(v.getId() == btnCancel.getId()) {
						onOKCancelListener.onCancel();
						dialog.dismiss();
					}
				} else {
					dialog.dismiss();
				}
			}
		};
		
		// The button labels read OK and Cancel, replacing any text set in the layout.
		btnOK.setText("确定");
		btnCancel.setText("取消");
		
		btnOK.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
		
		return dialog;
	}

}
