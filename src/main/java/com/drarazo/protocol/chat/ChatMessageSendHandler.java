/*
 * Sends a chat message to the server on a background thread and reports the result to a
 * ChatMessageSendListener. The message bytes are POSTed as one multipart part. The response's
 * "errorcode" header is checked for two rejection codes before the HTTP status. A non-empty 200
 * body is parsed directly as a ChatMessage. Callbacks are posted to _handler's looper when one was
 * given; otherwise they run on the worker thread.
 */
package com.drarazo.protocol.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

public class ChatMessageSendHandler {
	/**
	 * Appended to HttpProtocol.RadioHost. Only content is URL-encoded; the other seven values are
	 * inserted as given.
	 */
	static final String URI = "/chat/message?uid=%s&room=%s&type=%d&content=%s&to=%s&speech=%s&v=%s&ptype=%s";

	protected Handler _handler = null;
	protected Gson gson = new Gson();
	protected ChatMessageSendListener _listener;

	public ChatMessageSendHandler(ChatMessageSendListener result) {
		_listener = result;
	}

	/**
	 * Callbacks are posted to the given looper.
	 */
	public ChatMessageSendHandler(ChatMessageSendListener result, Looper looper) {
		_listener = result;
		// what 0 delivers the ChatMessage from obj and what 1 the error code from arg1, matching
		// the codes set by onSuccess and onFailed.
		_handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if (_listener != null) {
							_listener.sendChatMessageSuccess((ChatMessage) msg.obj);
						}
						break;
					case 1:
						if (_listener != null) {
							_listener.sendChatMessageFailed(msg.arg1);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	protected void onSuccess(ChatMessage ad) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ad;
			_handler.sendMessage(msg);
		} else {
			if (_listener != null) {
				_listener.sendChatMessageSuccess(ad);
			}
		}
	}

	protected void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			if (_listener != null) {
				_listener.sendChatMessageFailed(errorcode);
			}
		}
	}

	// 上传文本
	public void sendChartMessage(final String uid, final String room,
			final int type, final byte[] image, final byte[] audio,
			final String text, final String to, final String speech,
			final String version, final String ptype) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String string = text;
				try {
					string = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, uid, room, type, string, to,
						speech, version, ptype);

				URL url = null;
				try {
					url = new URL(uri);
				} catch (MalformedURLException e) {
					onFailed(1001);
					return;
				}
				
				HttpURLConnection urlConnection = null;
				// The boundary is "r" plus the millisecond clock, padded to at least seven digits.
				String BOUNDARY = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
				try {
					urlConnection = (HttpURLConnection) url.openConnection();

				} catch (IOException e) {
					onFailed(1004);
					return;
				}

				urlConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				urlConnection.setConnectTimeout(HttpProtocol.TIMEOUT_RESOURCE_UPLOAD);
				urlConnection.setDoOutput(true);
				try {
					urlConnection.setRequestMethod("POST");
				} catch (ProtocolException e) {
					onFailed(1003);
				}
				urlConnection.setUseCaches(false);

				StringBuffer buffer = new StringBuffer();
				buffer.append("--").append(BOUNDARY).append("\r\n");
				buffer.append("Content-Disposition: form-data; name=\"data\"; filename=\"image.dat\"\r\n");
				buffer.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");

				OutputStream os = null;
				try {
					os = urlConnection.getOutputStream();
					os.write(buffer.toString().getBytes());
					// Only one payload is sent: audio wins over image, and with neither the part
					// is empty.
					if (audio != null) {
						os.write(audio);
					} else if (image != null) {
						os.write(image);
					}
					os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
					os.flush();
					
					int status = urlConnection.getResponseCode();
					// The header is checked before the status, so a matching errorcode is reported
					// even on a 200 reply, and the body is then not read.
					String errorcode = urlConnection.getHeaderField("errorcode");
					// Compared as strings against the decimal form of each ErrorCode constant. Any
					// other header value falls through to the status check.
					if(errorcode != null && errorcode.equals( String.valueOf(ErrorCode.UNSUPPORT_WORD_ERROR) )){
						onFailed(ErrorCode.UNSUPPORT_WORD_ERROR);
					}else if(errorcode != null && errorcode.equals( String.valueOf(ErrorCode.UNSUPPORT_USER_ERROR) )){
						onFailed(ErrorCode.UNSUPPORT_USER_ERROR);
					}else if (status == HttpURLConnection.HTTP_OK) {
						InputStream is = urlConnection.getInputStream();
						urlConnection.setReadTimeout(2 * 1000);
						urlConnection.connect();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						String str = baos.toString();
						if (str != null && str.length() > 0) {
							// The body is the ChatMessage itself, with no result envelope around
							// it.
							ChatMessage mChatMessage = gson.fromJson(str, ChatMessage.class);
							onSuccess(mChatMessage);
						} else {
							// An empty 200 body is reported as onFailed(200).
							onFailed(status);
						}
					} else {
						onFailed(status);
					}
				} catch (IOException e) {
					// I/O errors give 1002, and other exceptions, including Gson parse errors,
					// give 1006.
					onFailed(1002);
				} catch (Exception e) {
					onFailed(1006);
				}finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
						}
					}
				}
			}

		};
		thread.start();

	}
	
}
