/*
 * Fetches the list of news flashes for a time value t and delivers them to an IFM1041NewsFlashView
 * as NewsFlash objects. syncFM1041News() runs a GET on a new thread for each call and parses a 200
 * reply as a JSON array whose objects each give content and t. An empty body, a non-200 status, an
 * I/O error or a JSON parse failure is reported through syncFM1041NewsFlashFailed with a code.
 * With a Looper, results are posted as Messages to that looper's thread; otherwise the view is
 * called on the worker thread.
 */
package com.drarazo.fm1041.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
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

public class FM1041NewsFlashSyncHandler {
	/**
	 * E.g. t = 1000 gives "/news/flashs?t=1000" after HttpProtocol.SERVICE_HOST.
	 */
	static final String WXLH_FM1041_NEWSFLASH_SYNC_URL = "/news/flashs?t=%d";
	
	protected IFM1041NewsFlashView _view;
	/**
	 * Null with the one-argument constructor, so results then reach the view on the worker thread.
	 */
	protected Handler handler = null;
	
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	
	public FM1041NewsFlashSyncHandler(IFM1041NewsFlashView view) {
		this._view = view;
	}
	
	public FM1041NewsFlashSyncHandler(IFM1041NewsFlashView view, Looper looper) {
		this._view = view;
		this.handler = new Handler(looper, new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case SUCCESS:
						// obj is set only on SUCCESS messages, always to the list built in run(),
						// so the cast holds.
						if(_view != null) _view.syncFM1041NewsFlashSuccess((List<NewsFlash>) msg.obj);
					break;
					case FAILED:
						if(_view != null) _view.syncFM1041NewsFlashFailed(msg.arg1);
				    break;
			   }
				return true;
			}

		});
	}
	
    /**
     * Returns at once; overlapping calls each get their own thread and report separately, in any
     * order.
     */
    public void syncFM1041News(final long t) {
        Thread thread = new Thread() {
            public void run() {
            	final String uri =  String.format(Locale.CHINA,  HttpProtocol.SERVICE_HOST + WXLH_FM1041_NEWSFLASH_SYNC_URL , t);
    			HttpGet httpGet = new HttpGet(uri);
    			httpGet.setHeader("Content-Type", "application/json;charset=utf-8"); 
    			try {
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpResponse = httpClient.execute(httpGet);
        			int scandode =  httpResponse.getStatusLine().getStatusCode();
        			if(scandode == HttpStatus.SC_OK) {
        				Message msg = null ;
        				
        				byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
        				// An empty 200 body is a failure, using the code from
        				// HttpProtocol.getResponseErrorCode; the return skips parsing.
        				if(responseByte.length == 0 ) {
        					int errCode = HttpProtocol.getResponseErrorCode(httpResponse);
        					if(handler != null) {
        						msg = new Message(); msg.what = FAILED; msg.arg1 = errCode;
        						handler.sendMessage(msg);
        					}
        					else {
        						if(_view != null) _view.syncFM1041NewsFlashFailed(errCode);
        					}
        					
        					return;
        				}
        				
        				String strResponse = new String(responseByte, 0, responseByte.length);
        				// A body that is not a JSON array throws here and is reported as code
        				// 1006.
        				JSONArray responseObject = new JSONArray(strResponse);
        				List<NewsFlash> newsFlashes = new LinkedList<NewsFlash>();
        				int len = responseObject.length();
        				// Each element must be an object with content and a t readable as a long;
        				// otherwise the whole sync fails with 1006 and no partial list is sent.
        				for(int i = 0; i < len; i ++) {
        					JSONObject json = responseObject.getJSONObject(i);
        					NewsFlash flash = new NewsFlash();
        					if(json != null) {
        						flash.setContent(json.getString("content"));
        						flash.setT(json.getLong("t"));
        					} 
        					// The list order follows the array; an empty array is reported as a
        					// success with an empty list.
        					newsFlashes.add(flash);
        				}
        				if(handler != null) {
        					msg = new Message(); msg.what = SUCCESS; msg.obj = newsFlashes;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.syncFM1041NewsFlashSuccess(newsFlashes);
    						
    					}
        			}
        			else {
        				if(handler != null) {
        					// A non-200 reply passes the HTTP status as the failure code.
        					Message msg = new Message(); msg.what = FAILED; msg.arg1 = scandode;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.syncFM1041NewsFlashFailed(scandode);
    					}
        			}
    			}  catch (ClientProtocolException e) {
    				if(handler != null) {
    					Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1003;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsFlashFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1002;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsFlashFailed(1002);
					}
					
				} catch (JSONException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1006;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsFlashFailed(1006);
					}
				}
            };
        };
        thread.start();
	}
}
