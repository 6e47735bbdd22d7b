/*
 * Item the queue polls: send starts a request, and getStat reports its progress.
 */
package com.drarazo.jglh.common.taskpool;

public interface ICacheSender {
	
	public void send();
	
	public CacheSenderStat getStat();

}
