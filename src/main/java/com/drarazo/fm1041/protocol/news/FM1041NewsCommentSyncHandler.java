/*
 * Fetches a page of comments for one news item and hands them to an IFM1041NewsCommentSyncView as
 * FM1041NewsComment objects. Each syncFM1041NewsComment() call starts a thread that sends a GET
 * with the news id, a time value t, orient and max in the query. It then parses the 200 reply as a
 * JSON array with one object per comment, keeping the array's order. An empty body, a non-200
 * status, an I/O error or any JSON parse failure goes to syncFM1041NewsCommentFailed with a code.
 * With a Looper, results travel as Messages to that looper's thread; otherwise the view is called
 * on the worker thread.
 */
package com.drarazo.fm1041.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.User.UserBrief;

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

public class FM1041NewsCommentSyncHandler {
	/**
	 * E.g. "42", 1000, 1, 20 give "/news/42/comments?t=1000&orient=1&max=20"; t is a long, and %d
	 * prints it in full.
	 */
	static final String WXLH_FM1041_NEWS_COMMENT_SYNC_URL = "/news/%s/comments?t=%d&orient=%d&max=%d";
	
	protected IFM1041NewsCommentSyncView _view;
	/**
	 * Null with the one-argument constructor, so results then reach the view on the worker thread.
	 */
	protected Handler handler = null;
	
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	
	public FM1041NewsCommentSyncHandler(IFM1041NewsCommentSyncView view) {
		this._view = view;
	}
	
	public FM1041NewsCommentSyncHandler(IFM1041NewsCommentSyncView view, Looper looper) {
		this._view = view;
		this.handler = new Handler(looper, new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case SUCCESS:
						// Only SUCCESS messages set obj, always to the List built in run(), so
						// this cast holds.
						if(_view != null) _view.syncFM1041NewsCommentSuccess((List<FM1041NewsComment>) msg.obj);
					break;
					case FAILED:
						if(_view != null) _view.syncFM1041NewsCommentFailed(msg.arg1);
				    break;
			   }
				return true;
			}

		});
	}
	
    /**
     * The arguments are final so the anonymous thread can read them; the method returns before the
     * request is sent.
     */
    public void syncFM1041NewsComment(final String newsId, final long t, final int orient, final int max) {
        Thread thread = new Thread() {
            public void run() {
            	// The fixed locale keeps the %d output from depending on the device's default
            	// locale.
            	final String uri =  String.format(Locale.CHINA,  HttpProtocol.SERVICE_HOST + WXLH_FM1041_NEWS_COMMENT_SYNC_URL , newsId, t, orient, max);
    			HttpGet httpGet = new HttpGet(uri);
    			httpGet.setHeader("Accept", "application/json");
    			httpGet.setHeader("Content-Type", "application/json;charset=utf-8"); 
    			try {
        			DefaultHttpClient httpClient = new DefaultHttpClient();
        			HttpResponse httpResponse = httpClient.execute(httpGet);
        			int scandode =  httpResponse.getStatusLine().getStatusCode();
        			if(scandode == HttpStatus.SC_OK) {
        				Message msg = null ;
        				
        				byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
        				// An empty body is a failure; the return skips parsing.
        				if(responseByte.length == 0 ) {
        					int errCode = HttpProtocol.getResponseErrorCode(httpResponse);
        					if(handler != null) {
        						msg = new Message(); msg.what = FAILED; msg.arg1 = errCode;
        						handler.sendMessage(msg);
        					}
        					else {
        						if(_view != null) _view.syncFM1041NewsCommentFailed(errCode);
        					}
        					
        					return;
        				}
        				
        				String strResponse = new String(responseByte, 0, responseByte.length);
        				// Throws JSONException unless the whole body is a JSON array, which ends
        				// in failure code 1006; so does any element missing commentId, newsId,
        				// comment, praiseCount or t.
        				JSONArray responseObject = new JSONArray(strResponse);
        				// An empty array yields an empty list that is still reported as a success.
        				List<FM1041NewsComment> comments = new LinkedList<FM1041NewsComment>();
        				int len = responseObject.length();
        				for(int i = 0; i < len; i ++) {
        					JSONObject json = responseObject.getJSONObject(i);
        					FM1041NewsComment comment = new FM1041NewsComment();
        					comment.setCommentId(json.getString("commentId"));
        					comment.setNewsId(json.getString("newsId"));
        					comment.setComment(json.getString("comment"));
        					
        					// The observer is optional: isNull is true for a missing key or a JSON
        					// null, and the comment then gets an empty UserBrief instead of null.
        					UserBrief observer = new UserBrief();
        					if(!json.isNull("observer")) {
        						observer = UserBrief.create(json.getJSONObject("observer"));
        					}
        					comment.setObserver(observer);
        					comment.setPraiseCount(json.getInt("praiseCount"));
        					comment.setT(json.getLong("t"));
        					comments.add(comment);
        				}
        				
        				if(handler != null) {
        					msg = new Message(); msg.what = SUCCESS; msg.obj = comments;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.syncFM1041NewsCommentSuccess(comments);
    						
    					}
        			}
        			else {
        				if(handler != null) {
        					Message msg = new Message(); msg.what = FAILED; msg.arg1 = scandode;
        					handler.sendMessage(msg);
        				}
    					else {
    						if(_view != null) _view.syncFM1041NewsCommentFailed(scandode);
    					}
        			}
    			}  catch (ClientProtocolException e) {
    				if(handler != null) {
    					Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1003;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsCommentFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1002;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsCommentFailed(1002);
					}
					
				} catch (JSONException e) {
					if(handler != null) {
						Message msg = new Message(); msg.what = FAILED; msg.arg1 = 1006;
    					handler.sendMessage(msg);
    				}
					else {
						_view.syncFM1041NewsCommentFailed(1006);
					}
				}
  			
            };
        };
        thread.start();
	}
}
