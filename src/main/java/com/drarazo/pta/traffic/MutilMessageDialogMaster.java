/*
 * Drives the message list shown inside a PtaDialog. initUI finds the list view, backs it with a
 * MutilMessageAdapter built from the given messages and cache, and registers itself as the click
 * handler. A click on a question-type message is passed to AnswerQuestionLogic for answering.
 */
package com.drarazo.pta.traffic;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaDialog;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.calrelor.pta.lib.app.UILogic;

import java.util.List;

interface MutilMessageDialogMaster {
	
	static class InteractiveViewHolder {
		ListView listView;
	}
	
	static class  MutilMessageLogic extends UILogic<PtaDialog, InteractiveViewHolder> 
					implements MutilMessageAdapterMaster, AdapterView.OnItemClickListener, AnswerQuestionMaster {

		private MutilMessageAdapter mutilMessageAdapter = null;
		private AnswerQuestionLogic answerQuestionLogic = new AnswerQuestionLogic(mActivity.getActivity());
		
		public MutilMessageLogic(PtaDialog t) {
			super(t, new InteractiveViewHolder());
		}
		
		/**
		 * Must run after the dialog's layout is in place, since the list view is found by id and
		 * dereferenced at once.
		 */
		public void initUI(List<TrafficMessage> trafficMessages, BuAddressMemoryCache addressMemoryCache) {
			mViewHolder.listView = (ListView) mActivity.findViewById(R.id.common_listView);
			mutilMessageAdapter = new MutilMessageAdapter(mActivity.getActivity(), trafficMessages, addressMemoryCache);
			mViewHolder.listView.setAdapter(mutilMessageAdapter);
			mViewHolder.listView.setKeepScreenOn(true);
			mViewHolder.listView.setOnItemClickListener(this);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 			// The adapter index is one less than the clicked list position. A click at position 3
 			// reads adapter item 2.
 			TrafficMessage mutilMessage = mutilMessageAdapter.getItem(position - 1);
			
			// report type 7 is a question that can be answered
			if(mutilMessage.getReportType() == 7) 
				answerQuestionLogic.answerRequestion(mutilMessage);
		}
	}
}
