/*
 * Upload callbacks: the server's reply string on success, or an error code.
 */
package com.drarazo.pta.Protocol.Resource;

public interface IResourceUploadView {
	public void uploadResourceSuccess(String message_id);
	public void uploatResourceFailed(int errorCode);
}
