/*
 * A callback contract for a resource download that reports success with its length, failure with
 * an error code, and progress.
 */
package com.drarazo.pta.download;

import java.io.OutputStream;

public interface IBuDownloadView {
	public void getResourceSuccess(final OutputStream os, final long file_len);

	public void getResourceFailed(final int errorCode, OutputStream os);

	public void getResourceProgress(long file_len, long p);
}
