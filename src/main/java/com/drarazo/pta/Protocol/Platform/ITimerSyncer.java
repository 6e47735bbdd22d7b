/*
 * Receives the synchronized server time in milliseconds, or a failure code.
 */
package com.drarazo.pta.Protocol.Platform;

public interface ITimerSyncer {
	void syncSuccess(long milliseconds);
	void syncFailed(int statc);
}
