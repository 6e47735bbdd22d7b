/*
 * Shows a titled list dialog over a caller-supplied adapter, with a cancel control, and reports
 * either a row click or a cancel to optional listeners. The constructors only store the title and
 * adapter; views are found and wired in onCreate, so listeners can be set at any time before a
 * click. A row click is reported and closes the dialog only when an item listener is set, while
 * every click routed to onClick closes it.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuListDialog extends BuDialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
  
  /**
   * Callback for the cancel control; the default body does nothing, so a subclass overrides it
   * only when it cares.
   */
  public static abstract class AlertDialogBtnListener {
    public void onDialogClickCancel() {};
  }
  
  public static abstract class AlertDialogItemListener {
    
    /**
     * Receives the adapter position of the clicked row.
     */
    public abstract void onItemOnclick(int which);
    
  }
  
  private BaseAdapter adapter  = null;
  private ListView listView  = null;
  
  private View cancelBtn;
  
  private String title;
  
  private AlertDialogBtnListener alertDialogBtnListener;
  
  private AlertDialogItemListener alertDialogItemListener;
  
  public BuListDialog(Context context, String title,BaseAdapter adapter) {
    super(context);
    this.context = context;
    this.title = title;
    this.adapter = adapter;
  }
  
  /**
   * Resolves the title from a string resource once, at construction, so later locale changes do
   * not affect an existing dialog.
   */
  public BuListDialog(Context context, int titleId,BaseAdapter adapter) {
    super(context);
    this.context = context;
    this.title = context.getString(titleId);
    this.adapter = adapter;
  }
  
  public void setAlertDialogBtnListener(
      AlertDialogBtnListener DialogListener) {
    this.alertDialogBtnListener = DialogListener;
  }
  
  public void setAlertDialogItemListener(
      AlertDialogItemListener alertDialogItemListener) {
    this.alertDialogItemListener = alertDialogItemListener;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature must be requested before content is set, so this precedes setContentView;
    // the layout supplies its own title view instead.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bu_alert_list_dialog);
    cancelBtn = findViewById(R.id.alert_cancel_text);
    ((TextView) findViewById(R.id.message_alert_title))
        .setText(this.title);
    listView = (ListView) findViewById(R.id.common_listView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    cancelBtn.setOnClickListener(this);
    ((TextView) findViewById(R.id.alert_cancel_text)).setText(R.string.prompt_cancel);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (alertDialogItemListener != null) {
      // Without an item listener a row click does nothing and the dialog stays open.
      alertDialogItemListener.onItemOnclick(position);
      dismiss();
    }
  }
  
  @Override
  public void onClick(View v) {
    // Only the cancel view is given this listener, so the id check passes for each click routed
    // here; the dialog closes whether or not a listener is set.
    if (v.getId() == cancelBtn.getId()) {
      if(alertDialogBtnListener!=null)alertDialogBtnListener.onDialogClickCancel();
    }
    dismiss();
  }

}
