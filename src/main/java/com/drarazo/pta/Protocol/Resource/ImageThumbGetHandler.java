/*
 * Downloads a resource's thumbnail image into a caller-supplied OutputStream on a background
 * thread and reports the outcome to an IImageThumbGetView. Each call to getImageThumb() starts one
 * thread that fills the rid into the thumbnail URL template and copies the HTTP body into the
 * stream. With a Looper, outcomes are posted to a Handler and delivered on that looper's thread;
 * otherwise the view is called on the worker thread.
 */
package com.drarazo.pta.Protocol.Resource;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageThumbGetHandler {
	protected IImageThumbGetView _view;
	protected Handler handler = null;

	public ImageThumbGetHandler(IImageThumbGetView view) {
		_view = view;
	}

	public ImageThumbGetHandler(IImageThumbGetView view, Looper looper) {
		_view = view;

		// Delivers posted outcomes on the looper's thread; messages that arrive while the view is
		// null are dropped.
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GET_SUCCESS:
					if (_view != null)
						_view.getImageThumbSuccess((OutputStream) msg.obj);
					break;
				case GET_FAILED:
					if (_view != null)
						_view.getImageThumbFailed(msg.arg1,
								(OutputStream) msg.obj);
					break;
				}
				return true;
			}

		});
	}

	static final int GET_SUCCESS = 1, GET_FAILED = 2;
	static final String THUMB_URI = "/resource/%s/thumb";

	@SuppressLint("DefaultLocale")
	public void getImageThumb(final String rid, final OutputStream os) {
		Thread getThumbThread = new Thread() {
			@Override
			public void run() {
				String absolute_uri = HttpProtocol.SERVICE_HOST + THUMB_URI;
				// The rid replaces %s as given, so a rid of abc yields SERVICE_HOST followed by
				// /resource/abc/thumb.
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
						byte[] mbuffer = new byte[4096];
						int bytesRead = -1;
						// Copies the body in 4096-byte chunks until end of stream. The stream is
						// written to but never closed here, and the same stream object is handed
						// back in both the success and failure callbacks.
						while (-1 != (bytesRead = is.read(mbuffer))) {
							os.write(mbuffer, 0, bytesRead);
						}
						if (handler != null) {
							Message message = new Message();
							message.what = GET_SUCCESS;
							message.obj = os;
							handler.sendMessage(message);
						} else {
							_view.getImageThumbSuccess(os);
						}
					} else {
						if (handler != null) {
							Message message = new Message();
							message.what = GET_FAILED;
							message.arg1 = res;
							message.obj = os;
							handler.sendMessage(message);
						} else {
							_view.getImageThumbFailed(res, os);
						}
					}
				} catch (MalformedURLException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = GET_FAILED;
						message.arg1 = 1001;
						message.obj = os;
						handler.sendMessage(message);
					} else {
						_view.getImageThumbFailed(1001, os);
					}
				} catch (IOException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = GET_FAILED;
						message.arg1 = 1002;
						message.obj = os;
						handler.sendMessage(message);
					} else {
						_view.getImageThumbFailed(1002, os);
					}
				} 
			}
		};
		getThumbThread.start();
	}
}
