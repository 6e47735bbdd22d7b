/*
 * Queues file downloads onto a fixed thread pool and writes each one into the holder's cache
 * directory. Each queued DownloadWorker calls doDownload, which asks FileCache for the target file
 * and fetches the URL only when that file is missing. A failed download deletes the partly written
 * file and logs the error. Callers get no result back.
 */
package com.drarazo.pta.download;

import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.UrlHolder;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHolder {

	private FileCache.CacheDir cacheDir;
	private FileCache fileCache;

	private ExecutorService executorService;

	public DownloadHolder(FileCache.CacheDir cacheDir) {
		// Defaults to one worker thread, so queued downloads run one at a time in the order they
		// were submitted.
		this(cacheDir, 1) ;
	}

	public DownloadHolder(FileCache.CacheDir cacheDir, int threadSize) {
		this.cacheDir = cacheDir;
		fileCache = new FileCache();
		// threadSize caps how many downloads run at once; further submissions wait in the pool's
		// queue.
		executorService = Executors.newFixedThreadPool(threadSize) ;
	}

	public void download(String fid) {
		// The fid is used both as the cache file name and as the input UrlHolder turns into the
		// download address.
		download(fid, UrlHolder.getResoucresUrl(fid)) ;
	}

	public void download(String fileName, String url) {
		// A name that StringUtils.isEmpety rejects is dropped without any error, and nothing is
		// queued.
		if(!StringUtils.isEmpety(fileName))
			addQueueDownload(fileName, url);
	}

	private void addQueueDownload(String fileName, String url) {
		// The returned Future is not kept, so callers cannot wait for or cancel a download.
		executorService.submit(new DownloadWorker(new DownloadInfo(fileName, url)));
		
	}

	private void doDownload(DownloadInfo downloadInfo) {
		File file = fileCache.getFile(downloadInfo.fileName, cacheDir);
		// An existing file counts as already downloaded, so a repeated request for the same name
		// skips the network.
		if (file == null || !file.exists()) {
			try {
				URL imageUrl = new URL(downloadInfo.url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				// These 30-second limits make a stalled server end in the catch block instead of
				// holding a pool thread.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				try {
					FileHolder.copyStream(is, os);
				} finally {
					os.close();
				}
			} catch (Exception ex) {
				// Deleting the half-written file stops the exists() check above from treating it
				// as complete on the next request.
				if (file != null)
					file.delete();
				PtaDebug.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());
			}
		}
	}

	private class DownloadInfo {
		public String fileName;
		public String url;

		public DownloadInfo(String fileName, String url) {
			this.fileName = fileName;
			this.url = url;
		}
	}

	private class DownloadWorker implements Runnable {
		DownloadInfo downloadInfo ;
		DownloadWorker(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo ;
		}
		@Override
		public void run() {
			doDownload(downloadInfo) ;
		}
	}
}
