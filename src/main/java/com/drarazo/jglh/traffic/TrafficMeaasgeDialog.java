/*
 * A list dialog fed by setParFragment. The caller hands over the reports and the commenter, and
 * onCreateView wraps them in a TrafficMeaasgeListAdapter inside a ListView built in code.
 * setParFragment must be called before the view is created.
 */
package com.drarazo.jglh.traffic;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarazo.jglh.traffic.adapter.MessageCommenter;
import com.drarazo.jglh.traffic.adapter.TrafficMeaasgeListAdapter;
import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic reports at one map marker, a row each, built by the ground map's MessageCommenter.
 */
public class TrafficMeaasgeDialog extends DialogFragment {

	private MessageCommenter messageCommenter;
	/**
	 * Starts as an empty list, so without setParFragment the dialog opens with no rows.
	 */
	private List<TrafficMessage> messages = new ArrayList<TrafficMessage>();

	public void setParFragment(MessageCommenter commenter, List<TrafficMessage> messages) {
		this.messageCommenter = commenter;
		// The list is kept by reference, not copied.
		this.messages = messages;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the dialog is built, so the dialog has no title bar.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(new TrafficMeaasgeListAdapter(messages, messageCommenter));
		return list;
	}
}
