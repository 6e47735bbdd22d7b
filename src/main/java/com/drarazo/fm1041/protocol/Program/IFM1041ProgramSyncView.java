/*
 * Receives the program list or an integer error code from FM1041ProgramSyncHandler.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.List;

public interface IFM1041ProgramSyncView {

	public void syncProgramSuccess(List<FM1041Program> programs);

	public void syncProgramFailed(int errorCode);
}
