/*
 * Receives a traffic message sync outcome: the message list or an integer error code.
 */
package com.drarazo.pta.Protocol.Message;

import java.util.List;

public interface ITrafficMessageSyncView {
	void syncTrafficMessageSuccess(List<TrafficMessage> messages);
	void syncTrafficMessageFailed(int errorCode);
}
