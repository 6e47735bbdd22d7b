/*
 * Receives the DJ list or an integer error code from FM1041DiscJockeySyncHandler.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.List;

public interface IFM1041DiscJockeySyncView {

	public void syncFM1041ProgramDJsSuccess(List<FM1041DiscJockey> djs);

	public void syncFM1041ProgramDJsFailed(int errorCode);
}
