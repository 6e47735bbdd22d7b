/*
 * Posts a user's comment on a news item to the service and reports the outcome to an
 * IFM1041NewsCommentView. Each comment() call starts its own thread, which URL-encodes the text,
 * builds a POST URL with the news id, user id and text in the query string, and executes it. A 200
 * reply with a non-empty body goes as a raw string to commentFM1041NewsSuccess. An empty body, any
 * other status or an I/O error goes to commentFM1041NewsFailed with a numeric code. With a Looper
 * the result is posted as a Message to that looper's thread; without one the view is called on the
 * worker thread.
 */
package com.drarazo.fm1041.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FM1041NewsCommentHandler {
	/**
	 * Filled in order with the news id, user id and encoded text, then appended to
	 * HttpProtocol.SERVICE_HOST; e.g. "42", "7", "a b" give "/news/42/comment?uid=7&content=a+b".
	 */
	static final String WXLH_FM1041_NEWS_COMMENT_URL = "/news/%s/comment?uid=%s&content=%s";
	
	protected IFM1041NewsCommentView _view;
	/**
	 * Stays null with the one-argument constructor, so every result then calls the view directly
	 * from the worker thread.
	 */
	protected Handler handler = null;
	
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	
	public FM1041NewsCommentHandler(IFM1041NewsCommentView view) {
		this._view = view;
	}
	
	public FM1041NewsCommentHandler(IFM1041NewsCommentView view, Looper looper) {
		this._view = view;
		// The callback runs on the given looper's thread; returning true marks each message as
		// handled.
		this.handler = new Handler(looper, new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case SUCCESS:
						if(_view != null) _view.commentFM1041NewsSuccess((String) msg.obj);
					break;
					case FAILED:
						if(_view != null) _view.commentFM1041NewsFailed(msg.arg1);
				    break;
			   }
				return true;
			}

		});
	}
	
    /**
     * Returns at once; calls may overlap and their results can arrive in any order.
     */
    public void comment(final String newsId, final String uid, final String comment) {
        Thread thread = new Thread() {
            public void run() {
            	String content = comment;
            	try {
					// Without encoding, an '&' or '=' in the text would split the query; if UTF-8
					// is refused, the raw text is sent instead.
					content = URLEncoder.encode(comment, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	final String uri =  String.format( Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_NEWS_COMMENT_URL, newsId, uid, content);
    			final HttpPost httpPost = new HttpPost(uri);
    			httpPost.setHeader("Accept", "application/json");
    			httpPost.setHeader("Content-Type", "application/json;charset=utf-8"); 
    			try {
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpResponse = httpClient.execute(httpPost);
        			int scandode =  httpResponse.getStatusLine().getStatusCode();
        			if(scandode == HttpStatus.SC_OK) {
        				byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
        				// A 200 with an empty body counts as a failure; the return keeps a success
        				// message from also being sent.
        				if(responseByte.length == 0 ) {
        					int errCode = HttpProtocol.getResponseErrorCode(httpResponse);
        					if(handler != null) {
        						Message msg = new Message(); msg.what = FAILED; msg.arg1 = errCode;
        						handler.sendMessage(msg);
        					}
        					else {
        						if(_view != null) _view.commentFM1041NewsFailed(errCode);
        					}
        					
        					return;
        				}
        				
        				// The body is decoded with the platform default charset and handed on
        				// unparsed.
        				String strResponse = new String(responseByte, 0, responseByte.length);
        				
        				
        				if(handler != null) {
        					Message msg = new Message(); msg.what = SUCCESS; msg.obj = strResponse;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.commentFM1041NewsSuccess(strResponse);
    						
    					}
        			}
        			else {
        				if(handler != null) {
        					// A non-200 reply passes the HTTP status itself, e.g. 404, as the
        					// failure code.
        					Message msg = new Message(); msg.what = FAILED; msg.arg1 = scandode;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.commentFM1041NewsFailed(scandode);
    					}
        			}
    			}  catch (ClientProtocolException e) {
    				if(handler != null) {
    					Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1003;
    					handler.sendMessage(msg);
    				}
					else {
						if(_view != null) _view.commentFM1041NewsFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1002;
    					handler.sendMessage(msg);
    				}
					else {
						if(_view != null) _view.commentFM1041NewsFailed(1002);
					}
					
				}
  			
            };
        };
        thread.start();
	}
}
