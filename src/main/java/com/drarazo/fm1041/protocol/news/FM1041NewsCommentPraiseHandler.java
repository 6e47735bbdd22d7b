/*
 * Marks a news comment as praised by sending a PUT for its id, and reports the outcome to an
 * IFM1041NewsCommentPraiseView. praise() runs the request on a new thread for each call. A 200
 * reply counts as success only when its trimmed body parses to the integer 0. Any other 200 body,
 * an empty body, another status or an I/O error goes to praiseFM1041NewsCommentFailed with a code.
 * With a Looper, results are delivered as Messages on that looper's thread; otherwise the view is
 * called on the worker thread.
 */
package com.drarazo.fm1041.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FM1041NewsCommentPraiseHandler {
	/**
	 * The comment id fills the single %s; e.g. "99" gives "/news/comment/99".
	 */
	static final String WXLH_FM1041_NEWS_COMMENT_PRAISE_URL = "/news/comment/%s";
	
	protected IFM1041NewsCommentPraiseView _view;
	/**
	 * Null unless the Looper constructor is used, in which case results are posted here instead of
	 * calling the view directly.
	 */
	protected Handler handler = null;
	
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	
	public FM1041NewsCommentPraiseHandler(IFM1041NewsCommentPraiseView view) {
		this._view = view;
	}
	
	public FM1041NewsCommentPraiseHandler(IFM1041NewsCommentPraiseView view, Looper looper) {
		this._view = view;
		this.handler = new Handler(looper, new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case SUCCESS:
						// A success carries no payload, so SUCCESS messages set only what.
						if(_view != null) _view.praiseFM1041NewsCommentSuccess();
					break;
					case FAILED:
						if(_view != null) _view.praiseFM1041NewsCommentFailed(msg.arg1);
				    break;
			   }
				return true;
			}

		});
	}
	
    /**
     * Returns immediately; the view learns the result later from the worker thread or the looper's
     * thread.
     */
    public void praise(final String commentId) {
        Thread thread = new Thread() {
            public void run() {
            	String uri =  String.format( Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_NEWS_COMMENT_PRAISE_URL, commentId);
    			HttpPut httpPut = new HttpPut(uri);
    			httpPut.setHeader("Accept", "application/json");
    			httpPut.setHeader("Content-Type", "application/json;charset=utf-8"); 
    			try {
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpResponse = httpClient.execute(httpPut);
        			int scandode =  httpResponse.getStatusLine().getStatusCode();
        			if(scandode == HttpStatus.SC_OK) {
        				
        				byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
        				// An empty 200 body is a failure, with the code from
        				// HttpProtocol.getResponseErrorCode; the return stops further handling.
        				if(responseByte.length == 0 ) {
        					int errCode = HttpProtocol.getResponseErrorCode(httpResponse);
        					if(handler != null) {
        						Message msg = new Message(); msg.what = FAILED; msg.arg1 = errCode;
        						handler.sendMessage(msg);
        					}
        					else {
        						if(_view != null) _view.praiseFM1041NewsCommentFailed(errCode);
        					}
        					
        					return;
        				}
        				
        				String strResponse = new String(responseByte, 0, responseByte.length);
        				int ret;
        				try {
        					// trim allows surrounding whitespace: " 0\n" gives 0 and success, "1"
        					// gives 1 and failure, and "ok" throws and maps to -1, also a failure.
        					ret = Integer.parseInt(strResponse.trim());
        				} catch (NumberFormatException e) {
        					ret = -1;
        				}
        				
        				if(handler != null) {
        					Message msg = new Message(); 
        					if(ret == 0) {
        						msg.what = SUCCESS; 
							} else {
								msg.what = FAILED; 
								// For a non-zero result the failure code comes from
								// HttpProtocol.getResponseErrorCode, not from the parsed number.
								msg.arg1 = HttpProtocol.getResponseErrorCode(httpResponse);
							}
        					handler.sendMessage(msg);
        				}
    					else {
    						if(ret == 0) {
    							if(_view != null) _view.praiseFM1041NewsCommentSuccess();
    						}else {
    							if(_view != null) _view.praiseFM1041NewsCommentFailed(HttpProtocol.getResponseErrorCode(httpResponse));
							}
    					}
        			}
        			else {
        				if(handler != null) {
        					// A non-200 status is reported as its own code.
        					Message msg = new Message(); msg.what = FAILED; msg.arg1 = scandode;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.praiseFM1041NewsCommentFailed(scandode);
    					}
        			}
    			}  catch (ClientProtocolException e) {
    				if(handler != null) {
    					Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1003;
    					handler.sendMessage(msg);
    				}
					else {
						if(_view != null) _view.praiseFM1041NewsCommentFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1002;
    					handler.sendMessage(msg);
    				}
					else {
						if(_view != null) _view.praiseFM1041NewsCommentFailed(1002);
					}
					
				}
            };
        };
        thread.start();
	}
}
