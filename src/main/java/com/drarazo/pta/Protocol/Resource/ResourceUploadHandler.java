/*
 * Uploads a byte array as a single-part multipart/form-data POST to the resource endpoint on a
 * background thread and reports the server's reply or an error code to an IResourceUploadView.
 * Each call to upload() starts one thread. That thread builds the URL from rid, type and the
 * watermark flag, opens the connection, writes the multipart body, then reads the whole 200
 * response as the success string. With a Looper, outcomes are posted to a Handler for that
 * looper's thread; otherwise a non-null view is called on the worker thread.
 */
package com.drarazo.pta.Protocol.Resource;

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
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class ResourceUploadHandler {
	public static final String DEFAULT_RESOURCE_ID = "undefined";

	/**
	 * Values for upload()'s water argument; only NEED_WATER_MARK yields water=true in the query.
	 */
	public static final int NO_WATER_MARK = 0;
	public static final int NEED_WATER_MARK = 1;
	
	/**
	 * Values passed as upload()'s type, written into the query as a decimal number.
	 */
	public static final int    AUDIO_RESOURCE  = 0;
	public static final int    IMAGE_RESOURCE  = 1;
	public static final int    OTHER_RESOURCE  = 2;

	protected IResourceUploadView _view;
	protected Handler handler = null;

	public ResourceUploadHandler(IResourceUploadView view) {
		_view = view;
	}

	public ResourceUploadHandler(IResourceUploadView view, Looper looper) {
		_view = view;

		// Delivers SUCCESS with the reply string and FAILED with arg1 on the looper's thread; a
		// null view drops them.
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.uploadResourceSuccess((String) msg.obj);
					break;
				case FAILED:
					if (_view != null)
						_view.uploatResourceFailed(msg.arg1);
					break;
				}
				return true;
			}

		});
	}

	static final int SUCCESS = 1, FAILED = 2;
	/**
	 * Filled in order with rid, a decimal type and a boolean. For example, rid abc with
	 * IMAGE_RESOURCE and NEED_WATER_MARK gives /resource/abc?type=1&water=true.
	 */
	static final String RESOURCE_URI = "/resource/%s?type=%d&water=%b";

	public void upload(final String rid, final byte[] data,
			final int type, final int water) {

		Thread uploadMessageThread = new Thread() {
			@Override
			public void run() {
				String abUri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ RESOURCE_URI, rid,type,(water==NEED_WATER_MARK?true:false) );
				URL url = null;
				try {
					url = new URL(abUri);
				

				} catch (MalformedURLException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1001;
						handler.sendMessage(message);
					} else {
						if (_view!=null)
						_view.uploatResourceFailed(1001);
					}
					// Ends the thread after reporting, since no URL could be built to connect to.
					return;
				}

				HttpURLConnection con = null;

				// The boundary is r followed by the current millisecond time, zero-padded to at
				// least seven digits; for example, 12345 would give r0012345.
				String BOUNDARY = String.format(Locale.CHINA, "r%07d", Calendar
						.getInstance().getTimeInMillis());
				try {
					con = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1004;
						handler.sendMessage(message);
					} else {
						if (_view!=null)
						_view.uploatResourceFailed(1004);
					}
					return;
				}
				/** 设置关键值 */
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				con.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT); // 超时

				con.setDoOutput(true); // 允许输出流
				try {
					con.setRequestMethod("POST");
				} catch (ProtocolException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1003;
						handler.sendMessage(message);
					} else {
						if (_view!=null)
						_view.uploatResourceFailed(1003);
					}
				} // 请求方式
				con.setUseCaches(false); // 不允许使用缓存
				// Part header: the boundary line, a form field named data, then a blank line after
				// Content-Type before the raw bytes.
				StringBuffer sb = new StringBuffer();
				sb.append("--" + BOUNDARY + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"data\"; filename=\"data\"\r\n");
				sb.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
				OutputStream os = null;
				try {
					os = con.getOutputStream();
					os.write(sb.toString().getBytes());
					if (data != null) {
						os.write(data);// 写入资源数据
					}
					// Closing delimiter: the leading CRLF ends the data part and the trailing --
					// marks the last boundary. A null data array still sends this part, with an
					// empty body.
					os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
					os.flush();

					// 判读返回
					int resCode = con.getResponseCode();
					if (resCode == HttpURLConnection.HTTP_OK) {
						InputStream in = con.getInputStream();
						con.setReadTimeout(2000);
						con.connect();
						int len = -1;
						byte[] buf = new byte[1024];
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Reads the whole reply into memory; it is decoded with the platform
						// default charset and passed on as the message id.
						while ((len = in.read(buf)) != -1) {
							bos.write(buf, 0, len);
						}
						final String strMessageId = bos.toString();
						if (handler != null) {
							Message message = new Message();
							message.what = SUCCESS;
							message.obj = strMessageId;
							handler.sendMessage(message);
						} else {
							if (_view!=null)
							_view.uploadResourceSuccess(strMessageId);
						}

					} else {
						if (handler != null) {
							Message message = new Message();
							message.what = FAILED;
							message.arg1 = resCode;
							handler.sendMessage(message);
						} else {
							if (_view!=null)
							_view.uploatResourceFailed(resCode);
						}
					}

				} catch (IOException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1002;
						handler.sendMessage(message);
					} else {
						if (_view!=null)
						_view.uploatResourceFailed(1002);
					}

				} finally {
					// Only the request stream is closed here; a failure to close is printed and
					// does not change the outcome already reported.
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		};
		uploadMessageThread.start();
	}

}
