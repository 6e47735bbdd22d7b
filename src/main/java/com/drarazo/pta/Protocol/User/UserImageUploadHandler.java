/*
 * Uploads raw image bytes for a user as a single multipart/form-data POST over HttpURLConnection
 * on a background thread, and reports the server's reply as an image id. The worker builds the
 * URL, then opens and configures the connection. It then writes the part header, the image and the
 * closing boundary, and finally reads the status and body. A Looper given to the constructor
 * routes IMAGE_SUCCESS (id in msg.obj) and IMAGE_FAILED (code in msg.arg1) through a Handler on
 * that Looper; without one, the view is called on the worker thread. Each failing step returns
 * right after its single failure callback.
 */
package com.drarazo.pta.Protocol.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpStatus;

public class UserImageUploadHandler {

	protected IUserImageUploadView _view;
	protected Handler handler = null;
	final static String USER_IMAGE_URI = "/user/%s/image";

	public UserImageUploadHandler(IUserImageUploadView view) {
		_view = view;
	}

	public UserImageUploadHandler(IUserImageUploadView view, Looper looper) {
		_view = view;
		// On success the id string travels in msg.obj; on failure the code travels in msg.arg1. A
		// null _view drops the message.
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UserImageUploadHandler.IMAGE_SUCCESS:
					if (UserImageUploadHandler.this._view != null)
						UserImageUploadHandler.this._view.uploadUserImageSuccess((String) msg.obj);
					break;
				case UserImageUploadHandler.IMAGE_FAILED:
					if (UserImageUploadHandler.this._view != null)
						UserImageUploadHandler.this._view.uploadUserImageFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * What-codes for this instance's Handler only.
	 */
	final static int  IMAGE_SUCCESS = 13;
	final static int  IMAGE_FAILED  = 14;
	/**
	 * Returns immediately; image must hold the complete file content, because it is written
	 * unchanged as the part body.
	 */
	public void uploadImage(final String uid, final byte[] image) {

		//---------------------------
		// 要执行的任务
		//---------------------------
		Thread thread = new Thread() {

			@Override
			public void run() {

				URL url;
				try {
					String uri = HttpProtocol.SERVICE_HOST + USER_IMAGE_URI;
					// The locale does not change how %s inserts the uid. A URL that fails to parse
					// is reported as 1001 before any connection is attempted.
					String api = String.format(Locale.CHINA, uri, uid);
					url = new URL(api);
				} catch (MalformedURLException e) {
					if (UserImageUploadHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = IMAGE_FAILED;
						msg.arg1 = 1001;
						UserImageUploadHandler.this.handler.sendMessage(msg);
					}
					else UserImageUploadHandler.this._view.uploadUserImageFailed(1001);
					return;
				}

				// The boundary is "r" plus the current time in milliseconds, zero-padded to at
				// least seven digits; for example, 1234 ms gives "r0001234". It must not appear
				// inside the image bytes for the multipart body to parse as one part.
				String sampleTime = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
				String BOUNDARY = sampleTime; // 边界标识 按时间生成
				String PREFIX = "--", LINE_END = "\r\n";
				String CONTENT_TYPE = "multipart/form-data"; // 内容类型

				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					// The boundary declared in this header must match the one written into the
					// body below.
					urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
					// Sets a 6000 ms connect timeout; doOutput must be enabled before the output
					// stream is requested so that the body can be written.
					urlConnection.setConnectTimeout(6000);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setUseCaches(false);
				} catch (IOException e) {
					if (UserImageUploadHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = IMAGE_FAILED;
						msg.arg1 = 1002;
						UserImageUploadHandler.this.handler.sendMessage(msg);
					}
					else UserImageUploadHandler.this._view.uploadUserImageFailed(1002);
					return;
				}

				// The part header is "--boundary", then a disposition naming both the field and
				// the file "image", then a content type, then a blank line that separates the
				// headers from the raw bytes.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"image\"");
				sb.append(LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=utf-8");
				sb.append(LINE_END);
				sb.append(LINE_END);

				OutputStream os = null;
				try {
					// Getting the output stream starts the connection; a failure here is reported
					// as 1002, like the other I/O failures in this method.
					os = urlConnection.getOutputStream();
				} catch (IOException e) {
					if (UserImageUploadHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = IMAGE_FAILED;
						msg.arg1 = 1002;
						UserImageUploadHandler.this.handler.sendMessage(msg);
					}
					else UserImageUploadHandler.this._view.uploadUserImageFailed(1002);
					return;
				}

				try {

					os.write(sb.toString().getBytes());
					os.write(image);
					// The closing delimiter is CRLF, "--", the boundary, "--", CRLF, and the
					// trailing "--" marks the last part.
					String content = LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END;
					os.write(content.getBytes());
					os.flush();
					os.close();
				} catch (IOException e) {
					if (UserImageUploadHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = IMAGE_FAILED;
						msg.arg1 = 1002;
						UserImageUploadHandler.this.handler.sendMessage(msg);
					}
					else UserImageUploadHandler.this._view.uploadUserImageFailed(1002);
					return;
				}

				try {

                    // getResponseCode waits for the server's reply; any status other than 200 is
                    // passed on as the failure code.
                    int status = urlConnection.getResponseCode();
                    if (status == HttpStatus.SC_OK) {

                    	InputStream is = urlConnection.getInputStream();
						urlConnection.setReadTimeout(2000);
						urlConnection.connect();
						// Reads the whole body in 1024-byte chunks until end of stream, then
						// decodes it with the platform default charset to get the image id. An
						// empty body gives an empty id that is still reported as success.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						String imageId = baos.toString();

						if (UserImageUploadHandler.this.handler != null) {
							Message msg = new Message();
							msg.what = IMAGE_SUCCESS;
							msg.obj = imageId;
							UserImageUploadHandler.this.handler.sendMessage(msg);
						}
						else UserImageUploadHandler.this._view.uploadUserImageSuccess(imageId);
						is.close();

					} else {
						if (UserImageUploadHandler.this.handler != null) {
							Message msg = new Message();
							msg.what = IMAGE_FAILED;
							msg.arg1 = status;
							UserImageUploadHandler.this.handler.sendMessage(msg);
						}
						else UserImageUploadHandler.this._view.uploadUserImageFailed(status);
					}

				} catch (IOException e) {

					// I/O errors while reading the status or the body map to 1002.
					if (UserImageUploadHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = IMAGE_FAILED;
						msg.arg1 = 1002;
						UserImageUploadHandler.this.handler.sendMessage(msg);
					} else
						UserImageUploadHandler.this._view.uploadUserImageFailed(1002);
				}
			}
		};
		thread.start();
	}
}
