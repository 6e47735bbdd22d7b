/*
 * Runs each download on a new thread and routes every report through a Handler onto the given
 * looper, so the view is called only there. The output stream belongs to the caller. It is written
 * but never closed here, and it is handed back to the view on success or failure.
 */
package com.drarazo.pta.download;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a URL into a stream on a worker thread and reports to the view on the looper's thread:
 * the progress after each read, then success, or failure with the HTTP status (not 200), 1001 (bad
 * URL) or 1002 (I/O error).
 */
public class BuDownloadHandler {

	private final IBuDownloadView view;
	private final Handler handler;

	public BuDownloadHandler(IBuDownloadView view, Looper looper) {
		this.view = view;
		this.handler = new Handler(looper);
	}

	public void download(final String url, final FileOutputStream os) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// A read that stalls for 60 s raises an IOException and ends as 1002.
					connection.setReadTimeout(60000);
					int status = connection.getResponseCode();
					// Any status but 200 fails, 206 included.
					if (status != HttpURLConnection.HTTP_OK) {
						failed(status, os);
						return;
					}
					// This is -1 when the server sends no length, and the view gets that value
					// unchanged.
					final long contentLength = connection.getContentLength();
					InputStream is = connection.getInputStream();
					byte[] buffer = new byte[4096];
					long total = 0;
					int read;
					while ((read = is.read(buffer)) != -1) {
						os.write(buffer, 0, read);
						total += read;
						// Copied to a final local because total keeps changing after the post is
						// queued.
						final long done = total;
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.getResourceProgress(done, contentLength);
							}
						});
					}
					is.close();
					final long size = total;
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.getResourceSuccess(os, size);
						}
					});
				} catch (MalformedURLException e) {
					failed(1001, os);
				} catch (IOException e) {
					failed(1002, os);
				}
			}
		}.start();
	}

	private void failed(final int errorCode, final OutputStream os) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.getResourceFailed(errorCode, os);
			}
		});
	}
}
