/*
 * Downloads a whole resource by id into a caller-supplied OutputStream on a background thread,
 * reporting percentage progress and then success or failure to an IResourceDownloadView. Each call
 * to download() starts one thread. That thread rejects replies whose declared length is missing,
 * non-positive, or at least MAX_RESOURCE_LENGTH, then copies the body while computing progress
 * from the declared length. With a Looper, outcomes are posted to a Handler for that looper's
 * thread; otherwise the view is called on the worker thread. getResoureURL() builds the same URL
 * that download() requests.
 */
package com.drarazo.pta.Protocol.Resource;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.ErrorCode;
import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ResourceDownloadHandler {

	protected IResourceDownloadView _view;
	protected Handler handler = null;

	public ResourceDownloadHandler(IResourceDownloadView view) {
		_view = view;
	}

	public ResourceDownloadHandler(IResourceDownloadView view, Looper looper) {
		_view = view;

		// Delivers PROGRESS, SUCCESS and FAILED messages on the looper's thread and drops them if
		// the view is null.
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case PROGRESS:
					if (_view != null)
						_view.getResourceProgress(msg.arg1);
					break;
				case SUCCESS:
					if (_view != null)
						_view.getResourceSuccess((OutputStream) msg.obj);

					break;
				case FAILED:
					if (_view != null)
						_view.getResourceFailed(msg.arg1, (OutputStream) msg.obj);
					break;
				}
				return true;
			}

		});
	}

	static final int PROGRESS = 1, SUCCESS = 2, FAILED = 3;

	/**
	 * Upper bound on the declared Content-Length; a length equal to or above it is refused before
	 * any byte is copied.
	 */
	static final int MAX_RESOURCE_LENGTH = 256000000;
	private static final String RESOURCEGET_URI = "/resource/%s";

	@SuppressLint("DefaultLocale")
	public static String getResoureURL(String rid) {
		return String.format(HttpProtocol.SERVICE_HOST + RESOURCEGET_URI, rid);
	}

	@SuppressLint("DefaultLocale")
	public void download(final String rid, final OutputStream os) {

		Thread downloadResourceThread = new Thread() {

			@Override
			public void run() {
				String absolute_uri = HttpProtocol.SERVICE_HOST
						+ RESOURCEGET_URI;
				String strURL = String.format(absolute_uri, rid);
				try {
					URL url = new URL(strURL);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();

					connection.setRequestMethod("GET");
					connection.setReadTimeout(60000);
					int res = connection.getResponseCode();
					if (res == HttpURLConnection.HTTP_OK) {
						InputStream is = connection.getInputStream();
						int contentLength = connection.getContentLength();
						// getContentLength() returns -1 when the header is absent, so a missing
						// length also lands here. A server-supplied errorcode header overrides the
						// default RESOURCE_LENGTH_ERROR code.
						if (contentLength <= 0
								|| contentLength >= MAX_RESOURCE_LENGTH) {
							int errorcode = ErrorCode.RESOURCE_LENGTH_ERROR;
							String error_code = connection
									.getHeaderField("errorcode");
							if (error_code != null) {
								errorcode = Integer.parseInt(error_code);
							}
							if (handler != null) {
								Message message = new Message();
								message.what = FAILED;
								message.arg1 = errorcode;
								message.obj = os;
								handler.sendMessage(message);
							} else {
								_view.getResourceFailed(errorcode, os);
							}

						} else {
							byte[] mbuffer = new byte[4096];
							int totalBytes = 0;
							int bytesRead = -1;
							int percent = 0;
							while (-1 != (bytesRead = is.read(mbuffer))) {
								os.write(mbuffer, 0, bytesRead);
								totalBytes += bytesRead;
								// The length check above guarantees a positive contentLength here,
								// so progress is reported after each chunk is read.
								if (contentLength != -1 && contentLength > 0) {
									// The long cast keeps totalBytes * 100 from overflowing int
									// near the 256000000 limit. For example, 4096 bytes of a
									// 10000-byte body gives 4096*100/10000 = 40.
									percent = (int) ((long) totalBytes * 100 / contentLength);
									if (handler != null) {
										Message message = new Message();
										message.what = PROGRESS;
										message.arg1 = percent;
										// Clamped because a body longer than its declared length
										// would push the figure past 100.
										if (message.arg1 > 100)
											message.arg1 = 100;
										handler.sendMessage(message);
									} else {
										_view.getResourceProgress(percent);
									}
								}
							}
							if (handler != null) {
								Message message = new Message();
								message.what = SUCCESS;
								message.obj = os;
								handler.sendMessage(message);
							} else {
								_view.getResourceSuccess(os);
							}
						}

					} else {
						if (handler != null) {
							Message message = new Message();
							message.what = FAILED;
							message.arg1 = res;
							message.obj = os;
							handler.sendMessage(message);
						} else {
							_view.getResourceFailed(res, os);
						}
					}
				} catch (MalformedURLException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1001;
						message.obj = os;
						handler.sendMessage(message);
					} else {
						_view.getResourceFailed(1001, os);
					}
				} catch (IOException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1002;
						message.obj = os;
						handler.sendMessage(message);
					} else {
						_view.getResourceFailed(1002, os);
					}
				} 
			}
		};
		downloadResourceThread.start();
	}
}
