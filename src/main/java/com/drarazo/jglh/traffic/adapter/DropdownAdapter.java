/*
 * Serves the strings of a list owned by the caller to a list or dropdown widget, reusing recycled
 * rows.
 */
package com.drarazo.jglh.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The address choices under a report's position field, one text row each. The list is kept by
 * reference.
 */
public class DropdownAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public DropdownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Reads the live list, so changes appear after notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated. parent supplies layout
		// params, and false keeps the row from being attached here.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		row.setText(list.get(position));
		return row;
	}
}
