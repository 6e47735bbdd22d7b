/*
 * Uploads a user's portrait bytes as a multipart/form-data POST on a background thread. It reports
 * either the server's response body as a resource string or an int error code to
 * UserPortraitListener. With the Looper constructor, results are posted as Messages: what 0
 * carries the string in obj, and what 1 carries the code in arg1. Otherwise the listener is called
 * on the worker thread. Each setUserPortrait call starts its own thread.
 */
package com.drarazo.protocol.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class UserPortraitHandler {
	/**
	 * The three placeholders take uid, version and ptype, in that order.
	 */
	static final String URL = "/user/portrait?uid=%s&v=%s&ptype=%s";
	protected UserPortraitListener _listener;
	protected Handler _handler = null;
	
	public UserPortraitHandler(UserPortraitListener listener) {
		this._listener = listener;
	}
	public UserPortraitHandler(UserPortraitListener listener, Looper looper) {
		this._listener = listener;
		this._handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						_listener.setUserPortraitSuccess((String)msg.obj);
					}
					break;
					
				case 1:
					if (_listener != null) {
						_listener.setUserPortraitFailed(msg.arg1);
					}
					break;
					
				default:
					break;
				}
				return true;
			}
		});
	}
	
	public void onSuccess(String id) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = id;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.setUserPortraitSuccess(id);
		}
	}

	public void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.setUserPortraitFailed(errorcode);
		}
	}
	
	public void setUserPortrait(final String uid, final String version, final String ptype, final byte[] image) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				URL url;
				try {
					String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + UserPortraitHandler.URL, uid, version, ptype);
					url = new URL(uri);
				} catch (MalformedURLException e) {
					// A URL that cannot be built fails with 1001 before any connection is opened.
					onFailed(1001);
					return;
				}
				
				// The boundary is "r" followed by the current milliseconds, zero-padded to at
				// least seven digits. For example, 1234567890123 gives "r1234567890123".
				String boundary = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
				HttpURLConnection urlConnection;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);   
					// Connecting may take up to 6 seconds, and each read may take up to 2 seconds.
					urlConnection.setConnectTimeout(6000);
					urlConnection.setReadTimeout(2000);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setUseCaches(false);
				} catch (IOException e) {
					onFailed(1002);
					return;
				}
				
				// The part header is the boundary line, a Content-Disposition naming both field
				// and file "image", and a content type. It ends with a blank line that separates
				// the headers from the raw image bytes.
				StringBuffer buffer = new StringBuffer();
				buffer.append("--" + boundary + "\r\n");
				buffer.append("Content-Disposition: form-data; name=\""+ "image" +"\"; filename=\""+ "image" +"\"\r\n");
				buffer.append("Content-Type: application/octet-stream; charset=" + "utf-8"+"\r\n\r\n");
				try {
					OutputStream os = urlConnection.getOutputStream();
					os.write(buffer.toString().getBytes());
					os.write(image);
					// The leading CRLF ends the image data, and the trailing "--" after the
					// boundary marks the final part.
					String end = "\r\n--" + boundary + "--\r\n";
					os.write(end.getBytes());
					os.flush();
					os.close();
								           
					// Any status other than 200 is reported as the error code itself.
					int status = urlConnection.getResponseCode();
					if (status == 200) {
						InputStream is = urlConnection.getInputStream();  
						urlConnection.setReadTimeout(2000);  
						urlConnection.connect();  
					    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					    byte [] buf = new byte[1024];  
					    int len = -1; 
					    // The whole body is read in 1 KB chunks. It is then decoded with the
					    // platform default charset and passed on as the resource id.
					    while((len = is.read(buf)) != -1){  
					        baos.write(buf, 0, len);  
					    }  
					    String rid = baos.toString();
					    onSuccess(rid);
					    is.close();  
					}
					else {
						onFailed(status);
					}
				} catch (IOException e) {
					// Any I/O failure while writing the body or reading the response is reported
					// as 1002.
					onFailed(1002);
				}
			}
		};
		
		thread.start();
	}
}
