/*
 * Tracks one sender's progress. It starts as not started, onSend marks it ongoing, and onSucc or
 * onFailed records the outcome that the queue runner reads on each pass.
 */
package com.drarazo.jglh.common.taskpool;

public class CacheSenderStat {
	
	public static final int STAT_NOTSTART	= 17;
	
	public static final int STAT_ONGOING	= 18;
	
	public static final int STAT_SUCC       = 33;
	
	public static final int STAT_FAIL       = 34;
	
	/**
	 * Package-visible, so classes in this package can read or set it directly.
	 */
	int stat;
	
	{
		stat = STAT_NOTSTART;
	}

	public boolean isOnGoing() {
		return stat == STAT_ONGOING;
	}
	
	public boolean isNotStart() {
		return stat == STAT_NOTSTART;
	}
	
	public boolean isSucc() {
		return stat == STAT_SUCC;
	}
	
	public boolean isFail() {
		return stat == STAT_FAIL;
	}
	
	public void onFailed() {
		stat = STAT_FAIL;
	}
	
	public void onSucc() {
		stat = STAT_SUCC;
	}
	
	public void onSend() {
		stat = STAT_ONGOING;
	}
	
}
