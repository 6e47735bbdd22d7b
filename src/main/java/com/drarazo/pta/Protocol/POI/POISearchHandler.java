/*
 * Queries the service for points of interest, either by kind and name near a coordinate or by a
 * GPS area, and reports a list of POIInformation or an error code to an IPOISearchView. Each
 * search starts its own thread that sends a GET asking for JSON, expects a JSON array, and
 * converts each element through JsonPaserHolder.getPOIInformation. Delivery follows the same rule
 * as the marker code: with a Looper the list or code is posted to a Handler on that looper,
 * otherwise the view is called on the worker thread. A 200 reply with an empty body, any other
 * status, and protocol, I/O or JSON errors all end in searchPOIFailed.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POISearchHandler {
    /**
     * Message.what values read by the handler callback.
     */
    static final int SUCCESS = 1;
    static final int FAILED = 2;
    /**
     * Name search: only the name is URL-encoded; kind is inserted raw, and start and count are
     * passed through as paging values.
     */
    static final String POI_NAME_SEARCH_URI = "/pois?kind=%s&name=%s&x=%.6f&y=%.6f&start=%d&count=%d";
    /**
     * Area search: every field is numeric, so nothing needs encoding; scope prints with six
     * decimals like the coordinates.
     */
    static final String POI_GPS_SEARCH_URI = "/pois/gps?x=%.6f&y=%.6f&scope=%.6f&offset=%d&start=%d&count=%d";
    protected IPOISearchView _view;
    /**
     * Null means results are delivered on the worker thread instead of a looper thread.
     */
    protected Handler handler = null;

    public POISearchHandler(IPOISearchView view) {
	this._view = view;
    }

    @SuppressWarnings("deprecation")
    public POISearchHandler(IPOISearchView view, Looper looper) {
	this._view = view;
	// msg.obj holds the List<POIInformation> posted by the search threads, hence the unchecked
	// cast.
	this.handler = new Handler(looper, new Handler.Callback() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:

		    if (null != POISearchHandler.this._view) {
			POISearchHandler.this._view.searchPOISuccess((List<POIInformation>) msg.obj);
		    }
		    break;
		case FAILED:

		    if (null != POISearchHandler.this._view) {
			POISearchHandler.this._view.searchPOIFailed((msg.arg1));
		    }
		    break;

		}
		return true;
	    }
	});
    }

    /**
     * Returns at once; results reach the view asynchronously in the order of the server's array.
     */
    public void search(final String kind, final String content, final double x, final double y, final int start, final int count) {
	Thread thread = new Thread() {
	    @Override
	    public void run() {
		String uri = null;
		String re_content = content;
		try {
		    // If encoding throws, the raw content is used in the query.
		    re_content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		    e1.printStackTrace();
		}
		uri = String.format(Locale.US, HttpProtocol.SERVICE_HOST + POI_NAME_SEARCH_URI, kind, re_content, x, y, start, count);
		// Logs the full request URL for debugging.
		Log.d("poi_Search:", uri);
		HttpGet get = null;
		try {
		    get = new HttpGet(uri);
		    get.setHeader("Accept", "application/json");
		    get.setHeader("Content-Type", "application/json;charset=utf-8");
		    DefaultHttpClient client = new DefaultHttpClient();
		    HttpResponse response = null;
		    response = client.execute(get);
		    int code = response.getStatusLine().getStatusCode();
		    if (code == HttpStatus.SC_OK) {
			// The whole entity is read into memory before parsing.
			byte[] _response = EntityUtils.toByteArray(response.getEntity());
			// A 200 reply with no body counts as a failure, using the code
			// HttpProtocol.getResponseErrorCode derives from the response.
			if (_response.length != 0) {
			    // Decodes with the platform default charset.
			    String _responsejson = new String(_response, 0, _response.length);
			    // The top level must be a JSON array; anything else throws JSONException and
			    // reports 1006.
			    JSONArray respobj = new JSONArray(_responsejson);
			    List<POIInformation> _poi = new LinkedList<POIInformation>();
			    int length = respobj.length();
			    for (int i = 0; i < length; ++i) {

				// One element that is not an object throws and ends the whole search with 1006, so
				// no partial list is delivered.
				_poi.add(JsonPaserHolder.getPOIInformation(respobj.getJSONObject(i)));
			    }
			    if (null != POISearchHandler.this.handler) {
				Message msg = new Message();
				msg.what = SUCCESS;
				msg.obj = _poi;
				POISearchHandler.this.handler.sendMessage(msg);
			    } else {
				POISearchHandler.this._view.searchPOISuccess(_poi);
			    }
			    return;
			} else {
			    int _code = HttpProtocol.getResponseErrorCode(response);
			    if (null != POISearchHandler.this.handler) {
				Message msg = new Message();
				msg.what = FAILED;
				msg.arg1 = _code;
				POISearchHandler.this.handler.sendMessage(msg);
			    } else {

				POISearchHandler.this._view.searchPOIFailed(_code);
			    }
			}
		    } else {
			// Any non-200 status is reported as the failure code itself.
			if (null != POISearchHandler.this.handler) {
			    Message msg = new Message();
			    msg.what = FAILED;
			    msg.arg1 = code;
			    POISearchHandler.this.handler.sendMessage(msg);
			} else {

			    POISearchHandler.this._view.searchPOIFailed(code);
			}
		    }
		} catch (ClientProtocolException e) {
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1003; this catch must precede the IOException one because ClientProtocolException is
			// a subclass of it.
			msg.arg1 = 1003;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1003);
		    }
		} catch (IOException e) {
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1002 covers the remaining network and read failures.
			msg.arg1 = 1002;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1002);
		    }
		} catch (JSONException e) {
		    
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			// 1006 reports a reply that was not the expected JSON.
			msg.arg1 = 1006;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1006);
		    }
		}
	    }
	};
	thread.start();
    }

    public void search(final double x, final double y, final double scope, final int start, final int count) {
	// The public area search always sends OffSetParams.OFFSETTED_DATA.index as the offset
	// parameter.
	search(x, y, scope, OffSetParams.OFFSETTED_DATA.index, start, count);
    }

    /**
     * Same request, parse and delivery flow as the name search, differing only in the URL
     * template.
     */
    private void search(final double x, final double y, final double scope, final int offset, final int start, final int count) {
	Thread thread = new Thread() {
	    @Override
	    public void run() {

		// E.g. x=116.4, y=39.9, scope=0.5 yield x=116.400000&y=39.900000&scope=0.500000.
		String url = String.format(Locale.US, HttpProtocol.SERVICE_HOST + POI_GPS_SEARCH_URI, x, y, scope, offset, start, count);
		HttpGet get = null;
		try {
		    get = new HttpGet(url);
		    get.setHeader("Accept", "application/json");
		    get.setHeader("Content-Type", "application/json;charset=utf-8");
		    DefaultHttpClient client = new DefaultHttpClient();
		    HttpResponse response = null;
		    response = client.execute(get);
		    int code = response.getStatusLine().getStatusCode();
		    if (code == HttpStatus.SC_OK) {
			// Empty body handling below matches the name search: a 200 with no bytes is reported
			// as a failure.
			byte[] _response = EntityUtils.toByteArray(response.getEntity());
			if (_response.length != 0) {
			    String _responsejson = new String(_response, 0, _response.length);
			    JSONArray respobj = new JSONArray(_responsejson);
			    List<POIInformation> _poi = new LinkedList<POIInformation>();
			    int length = respobj.length();
			    for (int i = 0; i < length; ++i) {
				JSONObject poiobject = respobj.getJSONObject(i);
				_poi.add(JsonPaserHolder.getPOIInformation(poiobject));
			    }
			    if (null != POISearchHandler.this.handler) {
				Message msg = new Message();
				msg.what = SUCCESS;
				msg.obj = _poi;
				POISearchHandler.this.handler.sendMessage(msg);
			    } else {
				POISearchHandler.this._view.searchPOISuccess(_poi);
			    }
			    return;
			} else {
			    // The error code comes from the response even though its status was 200.
			    int _code = HttpProtocol.getResponseErrorCode(response);
			    if (null != POISearchHandler.this.handler) {
				Message msg = new Message();
				msg.what = FAILED;
				msg.arg1 = _code;
				POISearchHandler.this.handler.sendMessage(msg);
			    } else {

				POISearchHandler.this._view.searchPOIFailed(_code);
			    }
			}
		    } else {
			if (null != POISearchHandler.this.handler) {
			    Message msg = new Message();
			    msg.what = FAILED;
			    msg.arg1 = code;
			    POISearchHandler.this.handler.sendMessage(msg);
			} else {

			    POISearchHandler.this._view.searchPOIFailed(code);
			}
		    }
		} catch (ClientProtocolException e) {
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.arg1 = 1003;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1003);
		    }
		} catch (IOException e) {
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.arg1 = 1002;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1002);
		    }
		} catch (JSONException e) {
		    if (null != POISearchHandler.this.handler) {
			Message msg = new Message();
			msg.what = FAILED;
			msg.arg1 = 1006;
			POISearchHandler.this.handler.sendMessage(msg);
		    } else {

			POISearchHandler.this._view.searchPOIFailed(1006);
		    }
		}
	    }
	};
	thread.start();

    }
}
