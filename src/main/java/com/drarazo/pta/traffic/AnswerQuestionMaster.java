/*
 * Opens the congestion report screen as an answer to a received traffic message, placing the
 * report at the message's coordinates.
 */
package com.drarazo.pta.traffic;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.mode.ReportType;
import com.drarazo.pta.report.Report4Congestion;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;

public interface AnswerQuestionMaster {

	class AnswerQuestionLogic extends UILogic<PtaActivity, AnswerQuestionViewHolder>{
		
		public AnswerQuestionLogic(PtaActivity t) {
			super(t, new AnswerQuestionViewHolder());
		}
		
		/**
		 * Fills the same extras as a normal report, but marks it as an answer with isAnswer. It
		 * uses the traffic-jam type at level 0, leaves name and file empty and passes -1 as
		 * reportAlpha. Unlike BottomMaster's reports, it starts the screen without asking for a
		 * result.
		 */
		public void answerRequestion(TrafficMessage message) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAnswer", true);
			bundle.putInt("reportType", ReportType.TRAFFIC_JAM.index);
			bundle.putInt("reportLevel", 0);
			bundle.putString("reportName", "");
			bundle.putString("file_name", "");
			bundle.putDouble("pointX", message.getX());
			bundle.putDouble("pointY", message.getY());
			bundle.putInt("reportAlpha", -1);
			
			Intent intent = new Intent(mActivity, Report4Congestion.class);
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}
	}

	class AnswerQuestionViewHolder {

		
		
	}
}
