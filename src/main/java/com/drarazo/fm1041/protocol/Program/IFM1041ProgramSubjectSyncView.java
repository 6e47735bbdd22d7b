/*
 * Receives a page of subjects or an integer error code from FM1041ProgramSubjectSyncHandler.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.List;

public interface IFM1041ProgramSubjectSyncView {
	public void syncProgramSubjectSuccess(List<FM1041Subject> subjects);

	public void syncProgramSubjectFailed(int errorCode);
}
