/*
 * Receives the outcome of a prize traffic report, keyed by the caller's tmpId.
 */
package com.drarazo.protocol.traffic;

import com.drarazo.fm.protocol.prize.PrizeRecord;

public interface TrafficMessageSendPrizeListener {

	public void sendTrafficMessageSuccess(int tmpId, PrizeRecord mesage);

	public void sendTrafficMessageFailed(int tmpId, int errorcode);
}
