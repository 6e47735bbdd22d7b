/*
 * A list-picking dialog built on BuDialog with a title, a ListView fed by the caller's adapter,
 * and a cancel button. The title and adapter are stored in the constructor and bound in onCreate.
 * An item click reports the position to the item listener and closes the dialog. The cancel button
 * notifies the button listener, if any, and always closes.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.widget.BuDialog;

public class BuListDialog extends BuDialog implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private String title;
	private ListView listView;
	private BaseAdapter adapter;
	private View cancelBtn;
	private AlertDialogBtnListener alertDialogBtnListener;
	/**
	 * Abstract with a no-op default, so a subclass overrides only what it needs.
	 */
	public abstract static class AlertDialogBtnListener{
		public  void onDialogClickCancel(){
		};
	}
	private AlertDialogItemListener alertDialogItemListener;
	public abstract static class AlertDialogItemListener{
		public abstract void onItemOnclick(int position);
	}
	
	public BuListDialog(Context context, String title, BaseAdapter adapter) {
		super(context);
		// Assigns the context field inherited from BuDialog.
		this.context = context;
		this.title = title;
		this.adapter = adapter;
	}
	
	public BuListDialog(Context context, int titleId, BaseAdapter adapter) {
		super(context);
		this.context = context;
		// The title string is resolved once, at construction.
		this.title = context.getString(titleId);
		this.adapter = adapter;
	}

	public void setAlertDialogBtnListener(AlertDialogBtnListener DialogListener) {
		this.alertDialogBtnListener = DialogListener;
	}
	
	public void setAlertDialogItemListener(AlertDialogItemListener alertDialogItemListener) {
		this.alertDialogItemListener = alertDialogItemListener;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bu_alert_list_dialog);
		((TextView)findViewById(R.id.message_alert_title)).setText(title);
		listView = (ListView) findViewById(R.id.common_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		cancelBtn = (View) findViewById(R.id.alert_cancel);
		((TextView)findViewById(R.id.alert_cancel_text)).setText(R.string.prompt_cancel);
		cancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Without an item listener, a tap neither reports nor dismisses, and the dialog stays
		// open.
		if (alertDialogItemListener != null) {
			alertDialogItemListener.onItemOnclick(position);
			this.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == cancelBtn.getId()){
			if (alertDialogBtnListener != null)
				alertDialogBtnListener.onDialogClickCancel();
		}
		// Dismisses whatever view was clicked, even if no button listener is set.
		this.dismiss();
	}

}
