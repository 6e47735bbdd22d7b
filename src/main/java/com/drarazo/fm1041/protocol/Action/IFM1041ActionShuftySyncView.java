/*
 * Receives a page of shufties from FM1041ActionShuftySyncHandler, or a failure code.
 */
package com.drarazo.fm1041.protocol.Action;

import java.util.List;

public interface IFM1041ActionShuftySyncView {
	
	void syncFM1041ActionShuftySuccess(List<FM1041ActionShufty> shufties);
	
	void syncFM1041ActionShuftyFailed(int errorCode);

}
