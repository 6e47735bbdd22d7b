/*
 * Receives a traffic sync result: the parsed messages, or an error code.
 */
package com.drarazo.protocol.traffic;

import java.util.List;

public interface TrafficMessageSyncListener {

	public void syncTrafficMessageSuccess(List<TrafficMessage> messages);

	public void syncTrafficMessageFailed(int i);

}
