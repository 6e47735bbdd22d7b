/*
 * Array adapter that shows each string option in a row inflated from its own item layout, and also
 * stores a selected id for callers.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarazo.pta.R;

import java.util.List;

public class SelectedAdapter extends ArrayAdapter<String> {

	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts at 1; this class only stores it, and getView does not read it.
	 */
	private int selecedId = 1;

	public SelectedAdapter(Context context,List<String> options) {
		// getView is overridden and inflates its own layout, so the -1 resource is not used for
		// the list rows.
		super(context, -1, options);
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated; a recycled convertView is reused as it is.
			convertView = mLayoutInflater.inflate(R.layout.bu_list_selected_item, null);
		}
		// recycled views must show the text of the current position too
		TextView optionItem = (TextView) convertView.findViewById(R.id.selected_text_tv);
		optionItem.setText(getItem(position));
		return convertView;
	}

	public int getSelecedId() {
		return selecedId;
	}

	public void setSelecedId(int selecedId) {
		this.selecedId = selecedId;
	}
}
