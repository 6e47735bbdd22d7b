/*
 * Receives the outcome of sending a traffic report and updates the report screen. On success it
 * queues the returned message with TrafficMessageTransferHolder and hides the loading indicator.
 * It then returns the message's coordinates as point_x and point_y with result code 45057 and
 * finishes the activity. On failure it hides loading, logs the error code and shows an error
 * toast, leaving the screen open so the user can send again.
 */
package com.drarazo.pta.report;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.Protocol.Message.ITrafficMessageSendView;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.message.TrafficMessageTransferHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.report.ReportMaster.ReportLogic;
import com.calrelor.pta.lib.debug.PtaDebug;

class TrafficSendView implements ITrafficMessageSendView {
	final ReportLogic logic;

	TrafficSendView(ReportLogic logic) {
		this.logic = logic;
	}

	@Override
	public void sendTrafficMessageSuccess(TrafficMessage trafficMessage) {
		TrafficMessageTransferHolder.getInstance().addRequestQueue(trafficMessage);
		logic.mActivity.dismissLoading();

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putDouble("point_x", trafficMessage.getX());
		bundle.putDouble("point_y", trafficMessage.getY());
		intent.putExtras(bundle);
		logic.mActivity.setResult(45057, intent);
		logic.mActivity.finish();
	}

	@Override
	public void sendTrafficMessageFailed(int errorcode) {
		logic.mActivity.dismissLoading();
		PtaDebug.e(ReportLogic.TAG, "播报路况失败:" + errorcode);
		ToastHolder.showErrorToast(logic.mActivity, R.string.error_send_fail);
	}
}
