/*
 * Fetches new traffic messages for a user around a place and passes them on. httpSync reads the
 * user's last sync time and asks the protocol handler for messages within SCALE metres. Each
 * received message is queued on TrafficMessageTransferHolder, and the newest message time is
 * stored as the next starting point. One shared instance is created on first use.
 */
package com.drarazo.pta.message;

import com.esri.core.geometry.Point;
import com.drarazo.pta.Protocol.Message.ITrafficMessageSyncView;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Message.TrafficMessageSyncHandler;
import com.drarazo.pta.db.CustomerParamHolder;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.List;

public interface TrafficMessageSyncMaster {

	/**
	 * Asks the server for the traffic messages around a place that are newer than the last ones
	 * the user got (the time CustomerParamHolder keeps per user, -1: all), and hands them to the
	 * map through TrafficMessageTransferHolder.
	 */
	class TrafficMessageSyncLogic {
		static final String TAG = TrafficMessageSyncLogic.class.getSimpleName();

		/** Metres around the place the messages are asked for. */
		public static final int SCALE = 10000;

		private static TrafficMessageSyncLogic instance;

		private TrafficMessageSyncLogic() {
		}

		public static synchronized TrafficMessageSyncLogic getInstance() {
			if (instance == null) {
				instance = new TrafficMessageSyncLogic();
			}
			return instance;
		}

		/**
		 * center: lon/lat.
		 */
		public void httpSync(final String cuid, Point center) {
			// Read once before the request. The callback starts its maximum from this value, so an
			// empty result keeps the stored time unchanged.
			final long since = CustomerParamHolder.getTrafficMsgSynctimes(cuid);
			new TrafficMessageSyncHandler(new ITrafficMessageSyncView() {
				@Override
				public void syncTrafficMessageSuccess(List<TrafficMessage> messages) {
					long last = since;
					for (TrafficMessage message : messages) {
						// Keeps the largest message time: after a since of 150, times 100, 300 and
						// 200 store 300.
						last = Math.max(last, message.getT());
						TrafficMessageTransferHolder.getInstance().addRequestQueue(message);
					}
					// Stored only after all messages are queued. A failed sync never reaches this,
					// so the next sync asks from the same time again.
					CustomerParamHolder.setTrafficMsgSynctimes(last, cuid);
				}

				@Override
				public void syncTrafficMessageFailed(int errorCode) {
					PtaDebug.e(TAG, "traffic message sync failed: " + errorCode);
				}
			}).sync(cuid, center.getX(), center.getY(), since, SCALE);
		}
	}
}
