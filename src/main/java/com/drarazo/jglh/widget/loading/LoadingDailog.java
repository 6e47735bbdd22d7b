/*
 * A cancelable progress dialog with a text message, built from a fixed layout when it is
 * constructed. Each showLoading variant hides the confirm button, sets the message and shows the
 * dialog. setLoadingListener lets a caller relabel that button and route its click back along with
 * this dialog.
 */
package com.drarazo.jglh.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.pta.R;

public class LoadingDailog extends Dialog {

	/**
	 * Inside this class the name LoadingListener means this nested type, not the package-level
	 * interface of the same name.
	 */
	public interface LoadingListener {
		public void okLogic(Dialog dialog);
		public String getOkText(Context context);
	}
	
	private TextView message;
	private ProgressBar progressBar;
	/**
	 * Kept to resolve message ids and to hand to the listener for the button text.
	 */
	private Context context;
	private Button okBtn;
	private LoadingListener loadingListener;
	
	public LoadingDailog(Context context) {
		super(context, R.style.Loading_Dialog_Bg);
		this.context = context;
		initContentView();
	}
	
	public void setBackgroud(Drawable background) {
		findViewById(R.id.loading_root).setBackgroundDrawable(background);
	}

	public void setBackgroudResource(int resid) {
		findViewById(R.id.loading_root).setBackgroundResource(resid);
	}

	private void initContentView() {
		setContentView(R.layout.bu_loading_view);
		message = (TextView) findViewById(R.id.dialog_message);
		progressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
		// The button is created in code rather than looked up in the layout, and it starts with
		// the confirm label.
		okBtn = new Button(getContext());
		okBtn.setText(R.string.prompt_confirm);
		setCancelable(true);
	}
	
	
	public void setProgressDrawable(Drawable d) {
		progressBar.setProgressDrawable(d);
	}

	public void showLoading(int msgId) {
		showLoading(context.getString(msgId));
	}
	
	public void showLoading(String msg) {
		okBtn.setVisibility(View.GONE);
		message.setText(msg);
		show();
	}

	public void showLoading(String title, String msg) {
		okBtn.setVisibility(View.GONE);
		message.setText(msg);
		show();
	}
	
	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
		// A null listener is stored but leaves the button's text and click handler as they were.
		if (this.loadingListener != null) {
			okBtn.setText(this.loadingListener.getOkText(this.context));
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDailog.this.loadingListener.okLogic(LoadingDailog.this);
				}
			});
		}
	}
}
