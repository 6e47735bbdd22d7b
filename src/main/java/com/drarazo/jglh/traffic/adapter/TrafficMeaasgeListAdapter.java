/*
 * ListView adapter over a list of traffic messages that hands each row to a MessageCommenter with
 * isCallout set to false. setList swaps in a new list reference, while appendItem adds to the
 * current list in place, so that list must be modifiable. Both refresh the view.
 */
package com.drarazo.jglh.traffic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.List;

public class TrafficMeaasgeListAdapter extends BaseAdapter {
	
	public static final String TAG = TrafficMeaasgeListAdapter.class.getSimpleName();

	private List<TrafficMessage> mTrafficMessageList;
	private MessageCommenter messageCommenter;

	public TrafficMeaasgeListAdapter(List<TrafficMessage> trafficMessageList,
			MessageCommenter messageCommenter) {
		mTrafficMessageList = trafficMessageList;
		this.messageCommenter = messageCommenter;
	}

	public void setList(List<TrafficMessage> trafficChatMessageList) {
		mTrafficMessageList = trafficChatMessageList;
		notifyDataSetChanged();
	}

	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
 

	@Override
	public int getCount() {
		return mTrafficMessageList.size();
	}

	@Override
	public TrafficMessage getItem(int position) {
		return mTrafficMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids move when items are inserted or removed.
		return position;
	}

	public void appendItem(TrafficMessage tcmsg) {
		mTrafficMessageList.add(tcmsg);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TrafficMessage trafficMessage = mTrafficMessageList.get(position);

		// A new view is built for every row, because MessageCommenter ignores the convertView it
		// receives.
		View retView = messageCommenter.getView(trafficMessage, convertView,false);

		return retView;
	}

}
