/*
 * Sends a point-of-interest marker to the service and reports the outcome to an IPOIMarkerView.
 * mark builds a query URL from the user id, the URL-encoded text fields and the coordinates, then
 * on a new thread POSTs a multipart body holding one "image" part and reads the reply. With the
 * Looper constructor, results become Messages posted to a Handler whose callback runs on that
 * looper's thread; with the one-argument constructor, the view is called directly on the worker
 * thread. Failure codes are either the HTTP status or a fixed number for the step that threw.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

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

public class POIMarkerHandler {
    /**
     * Message.what values; the handler callback switches on these to choose markPOISuccess or
     * markPOIFailed.
     */
    static final int SUCCESS = 1;
    static final int FAILED = 2;
    /**
     * Filled by String.format in mark under Locale.US so decimals use a dot; x and y print with
     * six decimals, e.g. 116.4 becomes 116.400000.
     */
    static final String POI_MARKER_URI = "/user/%s/poi?name=%s&address=%s&kind=%s&www=%s&popu=%s&x=%.6f&y=%.6f&append=%s";
    protected IPOIMarkerView _view;
    /**
     * Stays null with the one-argument constructor; every report site checks it to choose between
     * posting a Message and calling the view directly.
     */
    protected Handler handler = null;
    public POIMarkerHandler(IPOIMarkerView view) {
	this._view = view;
    }

    @SuppressWarnings("deprecation")
    public POIMarkerHandler(IPOIMarkerView view, Looper looper) {
	this._view = view;
	// The callback runs on the given looper's thread, so the view receives results there instead
	// of on the upload thread.
	this.handler = new Handler(looper, new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:

		    if (null != POIMarkerHandler.this._view) {
			POIMarkerHandler.this._view.markPOISuccess((String) msg.obj);
		    }
		    break;
		case FAILED:

		    if (null != POIMarkerHandler.this._view) {
			POIMarkerHandler.this._view.markPOIFailed(msg.arg1);
		    }
		    break;
		}
		// Returning true tells Handler the message was consumed.
		return true;
	    }
	});
    }

    /**
     * Returns at once; the result arrives later through the view. uid and kind go into the URL
     * unencoded, and a null text field stays null and prints as "null" in the query.
     */
    public void mark(final String uid, final String name, final String address, final String kind, final byte[] image, final String www, final String popu, final double x, final double y, final String append) {

	Thread thread = new Thread() {
	    @Override
	    public void run() {
		
		// Local copies are needed because the captured parameters are final and encoding replaces
		// their values.
		String _address = address;
		String _name = name;
		String _www = www;
		String _popu = popu;
		String _append = append;
		try {
		    if(null !=_address){
			_address = URLEncoder.encode(_address, "UTF-8");
		    }
		    if(null != _name){
			_name = URLEncoder.encode(_name, "UTF-8");
		    }
		    if(null!= _www){
			_www  = URLEncoder.encode(_www, "UTF-8");
		    }
		    if(null != _popu){
			_popu = URLEncoder.encode(_popu,"UTF-8");
		    }
		    if(null != _append){
			_append = URLEncoder.encode(_append,"UTF-8");
		    }
		} catch (UnsupportedEncodingException e1) {
		    // If encoding throws, the fields not yet encoded go into the URL as they are.
		    e1.printStackTrace();
		}
		String url = String.format(Locale.US, HttpProtocol.SERVICE_HOST + POI_MARKER_URI, uid, _name,_address, kind,_www,_popu, x, y,_append);
		java.net.URL pub_url = null;
		try {
		    pub_url = new URL(url);
		} catch (MalformedURLException e1) {

		    if (null != POIMarkerHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1001 reports a URL that could not be built.
			msg.arg1 = 1001;
			POIMarkerHandler.this.handler.sendMessage(msg);
		    } else {
			if (null != POIMarkerHandler.this._view) {
			    POIMarkerHandler.this._view.markPOIFailed(1001);
			}
		    }
		    return;
		}
		HttpURLConnection conn = null;
		// Boundary is "r" plus the current time in milliseconds, zero-padded to at least seven
		// digits, e.g. 1234 gives "r0001234".
		String BOUNDARY = String.format(Locale.CHINA,"r%07d",Calendar.getInstance().getTimeInMillis());

		try {
		    conn = (HttpURLConnection) pub_url.openConnection();
		} catch (IOException e1) {
		    if (null != POIMarkerHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1004 reports that the connection could not be opened.
			msg.arg1 = 1004;
			POIMarkerHandler.this.handler.sendMessage(msg);
		    } else {
			if (null != POIMarkerHandler.this._view) {
			    POIMarkerHandler.this._view.markPOIFailed(1004);
			}
		    }
		    return;
		}

		// The header must carry the same boundary used by the delimiters written into the body
		// below.
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		conn.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT);// 设置超时
		conn.setDoOutput(true);
		try {
		    conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
		    if (null != POIMarkerHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.arg1 = 1003;
			POIMarkerHandler.this.handler.sendMessage(msg);
		    } else {
			if (null != POIMarkerHandler.this._view) {
			    POIMarkerHandler.this._view.markPOIFailed(1003);
			}
		    }
		}
		conn.setUseCaches(false);
		StringBuffer sb = new StringBuffer();
		// Part header: opening delimiter, disposition naming the form field "image", content type,
		// then a blank line ending the headers.
		sb.append("--" + BOUNDARY + "\r\n");
		sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"image.dat\"\r\n");
		sb.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
		OutputStream outStream = null;
		try {
		    outStream = conn.getOutputStream();
		    outStream.write(sb.toString().getBytes());
		    // A null image sends the part with an empty payload.
		    if (null != image) {
			outStream.write(image);
		    }
		    // The trailing "--" after the boundary marks the end of the multipart body.
		    byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
		    outStream.write(end_data);
		    outStream.flush();
		    // Reading the status sends the request and waits for the reply.
		    int cah = conn.getResponseCode();
		    if (HttpURLConnection.HTTP_OK == cah) {
			InputStream inStream = conn.getInputStream();
			conn.setReadTimeout(2000);
			conn.connect(); // 读取内容
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = -1;
			byte[] data = new byte[1024];
			// Reads the body in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = inStream.read(data)) != -1) {
			    bos.write(data, 0, len);
			}
			// Decodes the collected bytes with the platform default charset; this string is what
			// markPOISuccess receives.
			String _value = bos.toString();
			if (null != POIMarkerHandler.this.handler) {
			    Message msg = new Message();
			    msg.what = SUCCESS;
			    msg.obj = _value;
			    POIMarkerHandler.this.handler.sendMessage(msg);
			} else {
			    if (null != POIMarkerHandler.this._view) {
				POIMarkerHandler.this._view.markPOISuccess(_value);
			    }
			}
		    } else {
			if (null != POIMarkerHandler.this.handler) {
			    Message msg = new Message();
			    msg.what = FAILED;
			    // Any status other than 200 becomes the failure code itself, e.g. 404.
			    msg.arg1 = cah;
			    POIMarkerHandler.this.handler.sendMessage(msg);
			} else {
			    if (null != POIMarkerHandler.this._view) {
				POIMarkerHandler.this._view.markPOIFailed(cah);
			    }
			}
		    }
		} catch (IOException e) {
		    if (null != POIMarkerHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1002 covers I/O failures while writing the body or reading the reply.
			msg.arg1 = 1002;
			POIMarkerHandler.this.handler.sendMessage(msg);
		    } else {
			if (null != POIMarkerHandler.this._view) {
			    POIMarkerHandler.this._view.markPOIFailed(1002);
			}
		    }
		} finally {
		    // The request stream is closed whether the exchange succeeded or threw.
		    if (null != outStream) {
			try {
			    outStream.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	};
	thread.start();
    }
}
