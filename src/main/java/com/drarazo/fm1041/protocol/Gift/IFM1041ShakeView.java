/*
 * Shake result callbacks used by FM1041ShakeHandler, plus three integer constants.
 */
package com.drarazo.fm1041.protocol.Gift;

public interface IFM1041ShakeView {
	int SHAKE_SUCCESS = 1;
	int UNSHAKE_TIME = 2;
	int UNUSER_UNREGISTE = 3;
	
	public void shakeSuccess(int result);
	public void shakeFailed(int code);
}
