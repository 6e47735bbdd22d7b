/*
 * Fetches one page of shufties for an action over HTTP and reports either the parsed list or an
 * error code to an IFM1041ActionShuftySyncView. Each call to syncFM1041ActionShufty runs on a new
 * thread, which issues a GET and turns a 200 response with a JSON array body into
 * FM1041ActionShufty objects. Any other outcome becomes a failure code. With a Looper, results
 * travel as Messages and the view callbacks run on that Looper's thread; without one, the worker
 * thread calls the view directly.
 */
package com.drarazo.fm1041.protocol.Action;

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

public class FM1041ActionShuftySyncHandler {
	
	/**
	 * Path appended to HttpProtocol.SERVICE_HOST; action id "a1", t 1000, orient 0 and max 10 give
	 * /action/a1/shufties?t=1000&orient=0&max=10.
	 */
	static final String WXLH_FM1041_ACTION_SHUFTY_SYNC_URL = "/action/%s/shufties?t=%d&orient=%d&max=%d";
	
	/**
	 * Values for Message.what: a SUCCESS message carries the list in obj, and a FAILED message
	 * carries the code in arg1.
	 */
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	protected IFM1041ActionShuftySyncView _view;
	/**
	 * Stays null with the one-argument constructor, so the worker thread calls the view itself.
	 */
	protected Handler handler = null;
	
	public FM1041ActionShuftySyncHandler(IFM1041ActionShuftySyncView view){		
		this._view = view;	
	}	
	
	public FM1041ActionShuftySyncHandler(IFM1041ActionShuftySyncView view, Looper looper){		
		_view = view;	
		// Returning true marks each message as handled; messages whose what is neither code are
		// ignored.
		handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if(_view!=null){
						_view.syncFM1041ActionShuftySuccess((List) msg.obj);
					}
					break;
				case FAILED:
					if(_view!=null){
						_view.syncFM1041ActionShuftyFailed(msg.arg1);
					}					
					break;
				default:
					break;
				}
				return true;
			}
		});
	}	
	
	public void syncFM1041ActionShufty(final String actionId,final long t, final int orient,final int max) {
		Thread thread = new Thread() {
			@Override
			public void run() {	
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ WXLH_FM1041_ACTION_SHUFTY_SYNC_URL, actionId, t, orient, max);
				
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");		
				try {
					 // A new client is created per call, and each call has its own thread, so
					 // overlapping calls may report in any order.
					 DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					 HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
					 int statusCode = httpResponse.getStatusLine().getStatusCode();
					 // A non-200 status is passed on as the error code itself, so a 404 reaches
					 // the view as 404.
					 if(statusCode!=HttpStatus.SC_OK){
						 if(handler!=null){
							 Message msg = new Message();
							 msg.what = FAILED;
							 msg.arg1 = statusCode;
							 handler.sendMessage(msg);
						 }else if(_view!=null){
							 _view.syncFM1041ActionShuftyFailed(statusCode);
						 }
					 }else{
						 byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						 // A 200 response with an empty body counts as a failure, while a body of
						 // "[]" yields an empty list.
						 if(responseByte.length!=0){		
								String jsonString = new String(responseByte,0,responseByte.length);						
								JSONArray responseObject = new JSONArray(jsonString);	
								List<FM1041ActionShufty> shufties = new LinkedList<FM1041ActionShufty>();
								for(int i=0,size=responseObject.length();i<size;i++){
									JSONObject obj = responseObject.getJSONObject(i);
									// A missing or mistyped required field throws JSONException,
									// which abandons the whole page and reports 1006 instead of a
									// partial list.
									FM1041ActionShufty shifty = new FM1041ActionShufty();
									shifty.setActionId(obj.getString("actionId"));
									shifty.setShuftyId(obj.getString("shuftyId"));
									UserBrief user = new UserBrief();
									// isNull is true for an absent key as well as for JSON null;
									// in both cases the observer is a default UserBrief, never
									// null.
									if(!obj.isNull("observer")){										
										user = UserBrief.create(obj.getJSONObject("observer"));
									}
									shifty.setObserver(user);
									shifty.setContent(obj.getString("content"));
									String imgs = obj.getString("images");	
									// Empty and whitespace-only segments are dropped and the kept
									// ones are not trimmed, so "x.jpg;;y.jpg; " yields [x.jpg,
									// y.jpg] and "" yields an empty list.
									String[] _images = imgs.split(";");
									List<String> images = new LinkedList<String>();
									for(String _img:_images){
										if(_img==null||"".equals(_img.trim())){
											continue;
										}
										images.add(_img);
									}
									shifty.setImages(images);
									shifty.setPraiseCount(obj.getInt("praiseCount"));
									shifty.setT(obj.getLong("t"));
									shufties.add(shifty);
								}
								if(handler!=null){
									 Message msg = new Message();
									 msg.what = SUCCESS;
									 msg.obj = shufties;
									 handler.sendMessage(msg);
								}else{
									if(_view!=null){
										_view.syncFM1041ActionShuftySuccess(shufties);
									}
								}							    						    							    						    				
							}else{
								// In the empty-body case the code comes from
								// HttpProtocol.getResponseErrorCode applied to the response.
								int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
								if(handler!=null){
									 Message msg = new Message();
									 msg.what = FAILED;
									 msg.arg1 = errorCode;
									 handler.sendMessage(msg);
								}else{
									if(_view!=null){
										_view.syncFM1041ActionShuftyFailed(errorCode);
									}
								}
							}
					 }					
				} catch (ClientProtocolException e) {

					// ClientProtocolException extends IOException, so this catch must stay ahead
					// of the IOException one to keep its own code 1003.
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionShuftyFailed(1003);
					}
				} catch (IOException e) {

					// Other I/O failures, including a failure while reading the entity, report
					// 1002.
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionShuftyFailed(1002);
					}
				} catch (JSONException e) {

					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionShuftyFailed(1006);
					}
				}
			}			
		};
		// Returns at once; the outcome arrives only through the view callbacks.
		thread.start();
	}
}
