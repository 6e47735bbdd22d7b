package com.drarazo.fm.protocol.program;

import java.util.List;

/**
 * Called on the handler's Looper thread if one was given, else on the worker thread.
 */
public interface ProgramSyncListener {
	
	/**
	 * 
	 * 描述:节目Listener成功回调
	 * @param programs {@link Program}节目List集合
	 */
	void  syncProgramSuccess(List<Program> programs);
	
	/**
	 * 
	 * 描述:节目Listener失败回调
	 */
	void  syncProgramFailed(int errorcode);

}
