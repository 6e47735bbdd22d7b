/*
 * Download callbacks: percentage progress, then success or an error code, each outcome handing
 * back the caller's stream.
 */
package com.drarazo.pta.Protocol.Resource;

import java.io.OutputStream;

public interface IResourceDownloadView {
	public void getResourceProgress(int percent);
	public void getResourceSuccess(OutputStream os);
	public void getResourceFailed(int errorCode, OutputStream os);
}
