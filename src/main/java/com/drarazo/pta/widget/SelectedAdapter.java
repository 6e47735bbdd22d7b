/*
 * List adapter that renders each string option in its own row layout and holds a selected index,
 * starting at 1, for callers to read and set.
 */
package com.drarazo.pta.widget;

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
	private int selecedId = 1;

	public SelectedAdapter(Context context, List<String> options) {
		// No row resource is given to ArrayAdapter because getView inflates the row layout itself.
		// Recycled rows are reused, and only their text is replaced.
		super(context, -1, options);
		this.context = context;
		mLayoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.bu_list_selected_item, null);
		}
		TextView optionItem = (TextView) convertView
				.findViewById(R.id.selected_text_tv);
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
