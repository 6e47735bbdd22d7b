/*
 * Uploads a byte array as one multipart/form-data part in an HTTP POST on a new thread per call,
 * and reports the response body to a ResourceUploadListener as the new resource id. With a Looper,
 * onSuccess and onFailed post Messages (what 0 with the id in obj, 1 with the code in arg1) to a
 * Handler on that looper. Otherwise they call the listener directly and skip it when it is null.
 */
package com.drarazo.protocol.resource;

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
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * 资源上传Handler
 */
public class ResourceUploadHandler {

    public static final int NO_WATER_MARK = 0;

    public static final int NEED_WATER_MARK = 1;

    public static final int AUDIO_RESOURCE = 0x00;

    public static final int IMAGE_RESOURCE = 0x01;

    /**
     * 未知数据
     */
    public static final int OTHER_RESOURCE = 0x02;

    /**
     * 资源上传 api
     */
    static final String URI = "/resource/?type=%d&water=%d&postfix=%s&v=%s&ptype=%s";
    
    public static final String DEFAULT_RESOURCE_ID = "undefined";
    
    protected ResourceUploadListener _listener;

    /**
     * 构造函数
     * 
     * @param listener
     */
    public ResourceUploadHandler(ResourceUploadListener listener) {
	this._listener = listener;
    }
    /**
     * Null with the one-argument constructor, which makes onSuccess and onFailed call the listener
     * directly on the upload thread.
     */
    protected Handler _handler = null;

    /**
     * 构造函数
     * 
     * @param listener
     * @param looper
     */
    public ResourceUploadHandler(ResourceUploadListener listener, Looper looper) {
	this._listener = listener;
	this._handler = new Handler(looper , new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0:
		    if (_listener != null)
			_listener.uploadResourceSuccess((String)msg.obj);

		    break;

	        case 1:
		    if (_listener != null)
			_listener.uploatResourceFailed(msg.arg1);
		    break;

	        default:
		    break;
	        }

	        return true;
	    }
	});
    }

    public void onSuccess(String rid) {
	if (this._handler != null) {
	    Message message = new Message();
	    message.what = 0;
	    message.obj = rid;
	    _handler.sendMessage(message);
	} else if (_listener != null)
	    _listener.uploadResourceSuccess(rid);
    }

    public void onFailed(int errorCode) {
	if (this._handler != null) {
	    Message message = new Message();
	    message.what = 1;
	    message.arg1 = errorCode;
	    _handler.sendMessage(message);
	} else if (_listener != null)
	    _listener.uploatResourceFailed(errorCode);

    }

    /**
     * 以multipart方式上传资源
     * 
     * @param data
     *                资源数据
     * @param type
     *                资源类型
     * @param water
     *                是否加水印
     * @param postfix
     *                资源后缀
     * @param version
     *                版本号
     * @param ptype
     */
    public void upload(final byte[] data, final int type, final int water,
	    final String postfix, final String version, final String ptype) {

	Thread thread = new Thread() {
	    public void run() {
		// Locale.CHINA fixes the number formatting. For example, type 1, water 0, postfix "jpg",
		// version "2" and ptype "a" give RadioHost +
		// "/resource/?type=1&water=0&postfix=jpg&v=2&ptype=a", with the strings inserted
		// unencoded.
		String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, type,
			water, postfix, version, ptype);

		URL url = null;
		try {
		    url = new URL(uri);
		} catch (MalformedURLException e) {
		    // 1001 marks a malformed URL; returning here means no connection is attempted.
		    onFailed(1001);
		    return;
		}

		String boundary;
		HttpURLConnection urlConnection = null;

		// get current milliseconds ...
		long time = Calendar.getInstance().getTimeInMillis();
		// The boundary is "r" plus the millisecond count padded to at least seven digits, so 1234
		// gives r0001234; the same string must appear in the Content-Type header and in both body
		// delimiters.
		boundary = String.format(Locale.CHINA, "r%07d", time);

		try {

		    urlConnection = (HttpURLConnection) url.openConnection();

		} catch (IOException e) {
		    onFailed(1004);
		    return;
		}

		urlConnection.setRequestProperty("Content-Type",
			"multipart/form-data;boundary=" + boundary);

		urlConnection.setConnectTimeout(HttpProtocol.TIMEOUT_RESOURCE_UPLOAD);

		urlConnection.setDoOutput(true);

		try {
		    urlConnection.setRequestMethod("POST");
		} catch (ProtocolException e) {

		    onFailed(1003);
		}

		urlConnection.setUseCaches(false);

		// The part header is the opening delimiter, a form field named data, the octet-stream
		// type, and a blank line that separates these headers from the raw bytes.
		StringBuffer buffer = new StringBuffer();
		buffer.append("--").append(boundary).append("\r\n");

		buffer.append("Content-Disposition: form-data;"
			+ " name=\"data\"; filename=\"data\"\r\n");

		buffer.append("Content-Type: application/octet-stream;"
			+ " charset=utf-8\r\n\r\n");

		OutputStream out = null;
		try {

		    out = urlConnection.getOutputStream();
		    out.write(buffer.toString().getBytes());
		    // A null array sends the part with an empty body rather than failing.
		    if (data != null)
			out.write(data);

		    String end = "\r\n--" + boundary + "--\r\n";
		    out.write(end.getBytes());
		    out.flush();

		    // getResponseCode completes the request and blocks for the reply; any status other
		    // than 200 is passed to onFailed as the code.
		    int status = urlConnection.getResponseCode();
		    if (status == 200) {
			InputStream is = urlConnection.getInputStream();
			urlConnection.setReadTimeout(2000);
			urlConnection.connect();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;

			while ((len = is.read(buf)) != -1) {

			    baos.write(buf, 0, len);
			}
			// The whole body becomes the resource id, decoded with the default charset and not
			// trimmed.
			String rid = baos.toString();
			onSuccess(rid);
		    } else
			onFailed(status);

		} catch (IOException e) {

		    // 1002 covers any I/O failure while sending the body or reading the reply.
		    onFailed(1002);
		} finally {
		    try {
			if (out != null) {
			    out.close();
			}
		    } catch (IOException e) {

			e.printStackTrace();
		    }
		}
	    }
	};

	thread.start();
    }

}
