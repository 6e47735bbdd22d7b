/*
 * Callback contract for a thumbnail fetch; both outcomes hand back the caller's stream.
 */
package com.drarazo.pta.Protocol.Resource;

import java.io.OutputStream;

public interface IImageThumbGetView {
	public void getImageThumbSuccess(OutputStream os);
	public void getImageThumbFailed(int errorCode, OutputStream os);
}
