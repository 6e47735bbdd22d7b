/*
 * Callback contract for TimerSyncHandler; t is the server time adjusted for the round trip.
 */
package com.drarazo.protocol.platform;

public interface TimerSyncListener
{
	void syncTimeSuccess(long t);

	void syncTimeFailed(int errorcode);
}
