/*
 * Downloads a resource with HTTP GET on a new thread per call, copies the body into an
 * OutputStream the caller supplies, and reports progress, completion or failure to a
 * ResourceDownloadListener. With a Looper, the on* methods post Messages (what 0 completed, 1
 * failed, 2 progress) to a Handler, so the listener runs on that looper's thread. Without one,
 * they call the listener on the download thread. The stream is handed back in the callbacks and is
 * never closed here.
 */
package com.drarazo.protocol.resource;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 资源下载Handler
 */
public class ResourceDownloadHandler {

    /**
     * 资源下载 api
     */
    private final static String URI = "/resource/%s?v=%s";

    /**
     * 最大支持资源空间
     */
    static final int MAX_RESOURCE_LENGTH = 256000000;

    
    protected ResourceDownloadListener _listener;
    
    public ResourceDownloadHandler(ResourceDownloadListener listener) {
	this._listener = listener;
    }

    /**
     * Null with the one-argument constructor; the on* methods test it to choose between posting a
     * Message and calling the listener directly.
     */
    protected Handler _handler = null;

    /**
     * 构造函数
     * 
     * @param listener
     * @param looper
     */
    public ResourceDownloadHandler(ResourceDownloadListener listener, Looper looper) {
	this._listener = listener;
	this._handler = new Handler(looper , new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0:
		    if (_listener != null)
			_listener.downloadResourceCompleted((OutputStream)msg.obj);

		    break;

	        case 1:
		    if (_listener != null)
			_listener.downloadResourceFailed(msg.arg1, (OutputStream)msg.obj);

		    break;

	        case 2:
		    if (_listener != null)
			_listener.downloadResourceProgress(msg.arg1);

		    break;

	        default:
		    break;
	        }

	        // Returning true tells Handler the message is consumed, so its own handleMessage is
	        // not called.
	        return true;
	    }
	});
    }

    /**
     * 获取图片、音频完整URL
     * 
     * @param rid
     * @return
     */
    public static String getResoureURL(String rid) {

	// For rid "abc" the result is RadioHost + "/resource/abc?v=" + Version; rid is inserted as
	// given, without URL encoding.
	return String.format(HttpProtocol.RadioHost + URI,
		rid, HttpProtocol.Version);
    }

    /**
     * 下载实时汇报
     * 
     * @param progress
     */
    protected void onProgress(int progress) {
	if (_handler != null) {
	    Message message = new Message();
	    message.what = 2;
	    message.arg1 = progress;
	    if (message.arg1 > 100)
		message.arg1 = 100;
	    _handler.sendMessage(message);
	} else
	    _listener.downloadResourceProgress(progress);

    }

    protected void onCompleted(OutputStream os) {
	if (_handler != null) {
	    Message message = new Message();
	    message.what = 0;
	    message.obj = os;
	    _handler.sendMessage(message);
	} else {
	    this._listener.downloadResourceCompleted(os);
	}

    }

    protected void onFailed(int errorcode, OutputStream os) {
	if (_handler != null) {
	    Message message = new Message();
	    message.what = 1;
	    message.arg1 = errorcode;
	    message.obj = os;
	    _handler.sendMessage(message);
	} else
	    this._listener.downloadResourceFailed(errorcode, os);

    }

    /**
     * 下载资源并写入输出流
     * 
     * @param uri
     *            资源完整URL
     * @param os
     *            写入目标
     */
    public void download(final String uri, final OutputStream os) {
	Thread thread = new Thread() {
	    public void run() {

		try {
		    URL url = new URL(uri);
		    HttpURLConnection httpConnection = (HttpURLConnection) url
			    .openConnection();
		    httpConnection.setRequestMethod("GET");
		    httpConnection.setReadTimeout(60000);
		    int status = httpConnection.getResponseCode();
		    if (status == 200) {
			InputStream is = httpConnection.getInputStream();
			int length = httpConnection.getContentLength();
			// getContentLength returns -1 when the length is unknown, so such responses, empty
			// ones and any of 256000000 bytes or more go to the failure branch instead of being
			// copied.
			if (length > 0 && length < MAX_RESOURCE_LENGTH) {
			    byte[] buffer = new byte[4 * 1024];
			    int len = 0;
			    int read = 0;
			    while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				read += len;
				if (length != -1 && length > 0) {
				    // Widening to long keeps read * 100 from overflowing int for large files; e.g.
				    // 4096 of 8192 bytes read gives 409600 / 8192 = 50.
				    int progress = (int) ((long) read * 100 / length);
				    onProgress(progress);
				}
			    }

			    onCompleted(os);
			} else {
			    // A server-sent errorcode header overrides RESOURCE_LENGTH_ERROR as the reported
			    // code.
			    String errorcode = httpConnection
				    .getHeaderField("errorcode");
			    int error = ErrorCode.RESOURCE_LENGTH_ERROR;
			    if (errorcode != null)
				error = Integer.parseInt(errorcode);

			    onFailed(error, os);
			}
		    } else {
			// Any status other than 200 is reported as the error code itself.
			onFailed(status, os);
		    }

		} catch (MalformedURLException e) {
		    // 1001 marks a malformed URL and 1002 any I/O error, which can come after part of the
		    // body was already written to os.
		    onFailed(1001, os);
		} catch (IOException e) {
		    onFailed(1002, os);
		}
	    }
	};

	thread.start();
    }

}
