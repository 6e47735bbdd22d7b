/*
 * Feeds a vertical scroller with text lines and opens the action detail screen when a line is
 * tapped. The text comes from one list and the tapped Action from a second list at the same
 * position, so both lists must line up index for index.
 */
package com.drarazo.jglh.traffic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.widget.ScrollVertialAdapter;

import java.util.List;

public class ActionPublicAdapter  implements ScrollVertialAdapter {

	private   List<String> data = null;
 Context mContext ;
List<Action> mActionList;  

	public ActionPublicAdapter(Context context, List<String> temp,List<Action> actions ) {
		mContext = context;
		data = temp;	
		this.mActionList = actions;
	}

	/* (non-Javadoc)
	 * @see com.drarazo.jglh.widget.ScrollVertialAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/* (non-Javadoc)
	 * @see com.drarazo.jglh.widget.ScrollVertialAdapter#getTextString(int)
	 */
	@Override
	public String getTextString(int position) {
		 
		return data.get(position);
	}

	/* (non-Javadoc)
	 * @see com.drarazo.jglh.widget.ScrollVertialAdapter#onItemClick(int)
	 */
	@Override
	public void onItemClick(int position) { 

		// A click does nothing when no action list was given or it is empty; otherwise the Action
		// at the clicked position is passed in the extras under the key "action".
		if ( mActionList!=null&&mActionList.size()>0) {
			
			Intent intent = new Intent(mContext, ActionDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("action", mActionList.get(position));
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
	}

}
