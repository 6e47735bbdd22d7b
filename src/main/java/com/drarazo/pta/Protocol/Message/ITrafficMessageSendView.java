/*
 * Receives a traffic message send outcome: the message or an integer error code.
 */
package com.drarazo.pta.Protocol.Message;

public interface ITrafficMessageSendView {
	void sendTrafficMessageSuccess(TrafficMessage message);
	void sendTrafficMessageFailed(int errorCode);
}
