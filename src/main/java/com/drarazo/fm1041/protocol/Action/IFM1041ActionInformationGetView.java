/*
 * Callbacks that receive one fetched FM1041Action or an error code.
 */
package com.drarazo.fm1041.protocol.Action;

public interface IFM1041ActionInformationGetView {
	
	void getFM1041ActionInformationSuccess(FM1041Action action);
	
	void getFM1041ActionInformationFailed(int errorCode);

}
