/*
 * A queue of senders: items are added, and start and stop control the processing.
 */
package com.drarazo.jglh.common.taskpool;

public interface ICacheSenderQueue {

	void addCacheSender(ICacheSender item);

	void start();

	void stop();

}
