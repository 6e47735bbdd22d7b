/*
 * Requests a sorted page of actions over HTTP on a new background thread and reports either the
 * list or an error code to an IFM1041ActionSyncView. On a 200 response with a JSON array body,
 * FM1041ActionHolder.paserFm1041Action turns each element into one FM1041Action. Any other outcome
 * becomes a failure code. With a Looper the callbacks run on that Looper's thread through
 * Messages; otherwise they run directly on the worker thread.
 */
package com.drarazo.fm1041.protocol.Action;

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

/**
 * 获取互动列表
 */
public class FM1041ActionSyncHandler {
	
	/**
	 * %f prints sort with six decimals, so sort 12.5, orient 1 and max 20 give
	 * /actions/sorted?sort=12.500000&orient=1&max=20.
	 */
	static final String WXLH_FM1041_ACTION_SYNC_URL = "/actions/sorted?sort=%f&orient=%d&max=%d";
	
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	
	protected IFM1041ActionSyncView _view;
	/**
	 * Null unless the Looper constructor is used; it decides between posting a Message and calling
	 * the view from the worker thread.
	 */
	protected Handler handler = null;
	
	public FM1041ActionSyncHandler(IFM1041ActionSyncView view){		
		this._view = view;	
		
	}	
	
	public FM1041ActionSyncHandler(IFM1041ActionSyncView view, Looper looper){		
		_view = view;	
		handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if(_view!=null){
						_view.syncFM1041ActionSuccess((List<FM1041Action>) msg.obj);
					}
					break;
				case FAILED:
					if(_view!=null){
						_view.syncFM1041ActionFailed(msg.arg1);
					}					
					break;
				default:
					break;
				}
				return true;
			}
		});
	}	
	
	public void syncFM1041Action(final double sort, final int orient,final int max) {
		Thread thread = new Thread() {
			@Override
			public void run() {	
				// Locale.CHINA keeps a period as the decimal separator in %f, so devices whose
				// locale uses a comma still send 12.500000 rather than 12,500000.
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ WXLH_FM1041_ACTION_SYNC_URL, sort, orient, max);
				
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");		
				try {
					 DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					 HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
					 int statusCode = httpResponse.getStatusLine().getStatusCode();
					 if(statusCode!=HttpStatus.SC_OK){
						 if(handler!=null){
							 Message msg = new Message();
							 msg.what = FAILED;
							 msg.arg1 = statusCode;
							 handler.sendMessage(msg);
						 }else if(_view!=null){
							 _view.syncFM1041ActionFailed(statusCode);
						 }
					 }else{
						 byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						 // An empty 200 body is treated as a failure, while a body of "[]" gives
						 // an empty list.
						 if(responseByte.length!=0){		
								String jsonString = new String(responseByte,0,responseByte.length);						
								JSONArray responseObject = new JSONArray(jsonString);	
								List<FM1041Action> actions = new LinkedList<FM1041Action>();
								for(int i=0,size=responseObject.length();i<size;i++){
									JSONObject obj = responseObject.getJSONObject(i);
									// If any element is not an object or fails to parse with a
									// JSONException, no list is delivered and the view receives
									// 1006.
									actions.add( FM1041ActionHolder.paserFm1041Action(obj));
								}																		
								if(handler!=null){
									 Message msg = new Message();
									 msg.what = SUCCESS;
									 msg.obj = actions;
									 handler.sendMessage(msg);
								}else{
									if(_view!=null){
										_view.syncFM1041ActionSuccess(actions);
									}
								}							    						    							    						    				
							}else{
								int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
								if(handler!=null){
									 Message msg = new Message();
									 msg.what = FAILED;
									 msg.arg1 = errorCode;
									 handler.sendMessage(msg);
								}else{
									if(_view!=null){
										_view.syncFM1041ActionFailed(errorCode);
									}
								}
							}
					 }					
				} catch (ClientProtocolException e) {

					// This catch is kept ahead of the IOException catch because
					// ClientProtocolException is its subclass, and it reports 1003.
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionFailed(1003);
					}
				} catch (IOException e) {

					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionFailed(1002);
					}
				} catch (JSONException e) {

					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						_view.syncFM1041ActionFailed(1006);
					}
				}
			}			
		};
		// Each call starts its own thread, so overlapping requests may complete in any order.
		thread.start();
	}
}
