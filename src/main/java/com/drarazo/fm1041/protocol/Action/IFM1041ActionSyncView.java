/*
 * Receives a page of actions from FM1041ActionSyncHandler, or a failure code.
 */
package com.drarazo.fm1041.protocol.Action;

import java.util.List;

public interface IFM1041ActionSyncView {
	
	void syncFM1041ActionSuccess(List<FM1041Action> actions);
	
	void syncFM1041ActionFailed(int errorCode);

}
