/*
 * Callbacks that receive a sent shufty's id or an error code.
 */
package com.drarazo.fm1041.protocol.Action;

public interface IFM1041ActionShuftySendView {
	
	void sendFM1041ActionShuftySuccess(String shuftyId);
	
	void sendFM1041ActionShuftyFailed(int errorCode);

}
