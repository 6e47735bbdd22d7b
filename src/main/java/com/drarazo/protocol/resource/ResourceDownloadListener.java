package com.drarazo.protocol.resource;

import java.io.OutputStream;

/**
 * 图片、音频资源下载监听器
 *
 */
public interface ResourceDownloadListener {
	
	/**
	 * 下载实时汇报
	 * @param progress
	 */
	public void downloadResourceProgress(int progress);
	
	/**
	 * 下载完毕
	 * @param os
	 */
	public void downloadResourceCompleted(OutputStream os);

	/**
	 * 下载失败结果
	 * @param errorcode
	 * @param os
	 */
	public void downloadResourceFailed(int errorcode, OutputStream os);
	
}
