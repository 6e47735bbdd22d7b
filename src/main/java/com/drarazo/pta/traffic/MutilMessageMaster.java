/*
 * Drives the same traffic message list, but for a PtaActivity through the generic
 * initUI(Object...) entry point. The message list arrives as args[0], and the adapter gets a new
 * empty BuAddressMemoryCache rather than a shared one. Item clicks on question-type messages go to
 * AnswerQuestionLogic, which is built in the constructor from the activity.
 */
package com.drarazo.pta.traffic;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

import java.util.List;

interface MutilMessageMaster {

	static class InteractiveViewHolder {
		ListView listView;
	}

	static class MutilMessageLogic extends UILogic<PtaActivity, InteractiveViewHolder>
			implements PtaUI, MutilMessageAdapterMaster, AdapterView.OnItemClickListener, AnswerQuestionMaster {

		private MutilMessageAdapter mutilMessageAdapter = null;
		private AnswerQuestionLogic answerQuestionLogic = null;

		public MutilMessageLogic(PtaActivity t) {
			super(t, new InteractiveViewHolder());
			answerQuestionLogic = new AnswerQuestionLogic(t);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void initUI(Object... args) {
			mViewHolder.listView = (ListView) mActivity.findViewById(R.id.common_listView);
			@SuppressWarnings("unchecked")
			List<TrafficMessage> mutilMessages = (List<TrafficMessage>) args[0];
			mutilMessageAdapter = new MutilMessageAdapter(mActivity, mutilMessages, new BuAddressMemoryCache());
			mViewHolder.listView.setAdapter(mutilMessageAdapter);
			mViewHolder.listView.setKeepScreenOn(true);
			mViewHolder.listView.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted down by one before the adapter lookup, so position 1
			// maps to adapter item 0.
			TrafficMessage mutilMessage = mutilMessageAdapter.getItem(position - 1);

			// report type 7 is a question that can be answered
			if (mutilMessage.getReportType() == 7)
				answerQuestionLogic.answerRequestion(mutilMessage);
		}
	}

}
