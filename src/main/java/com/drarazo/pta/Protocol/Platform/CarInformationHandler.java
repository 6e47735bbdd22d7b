/*
 * Fetches the platform's car list with an HTTP GET on a new background thread, parses the JSON
 * array reply into CarInformation objects, and hands the list or an int failure code to an
 * ICarInformationView. When built with a Looper, outcomes are posted as Messages and the view is
 * called on that Looper's thread; otherwise the view methods run on the worker thread. A 200 reply
 * with an empty body is still a failure, with its code taken from
 * HttpProtocol.getResponseErrorCode. Protocol, I/O and JSON errors map to the fixed codes 1003,
 * 1002 and 1006.
 */
package com.drarazo.pta.Protocol.Platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInformationHandler{
	static final String 	PLATFORM_CAR_LIST_URI = "/platform/cars";
	
	protected ICarInformationView _view;
	
	static final int SUCCESS = 1;
	static final int FAILED  = 2;
	/**
	 * Null unless the Looper constructor ran; every delivery branch tests it to choose between
	 * posting a Message and calling the view directly.
	 */
	protected Handler handler = null;
	
	public CarInformationHandler(ICarInformationView view){
		this._view	= view;
	}
	
	public CarInformationHandler(ICarInformationView view, Looper looper){
		this._view	= view;
		handler = new Handler(looper,  new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// msg.obj carries the parsed list for SUCCESS and msg.arg1 the code for FAILED;
				// _view is called without a null check, so it must be set.
				switch (msg.what) {
				case SUCCESS:
					_view.listCarsSuccess((List<CarInformation>) msg.obj);
					break;
					
				case FAILED:
					_view.listCarsFailed(msg.arg1);
					break;
				}
				return true;
			}

		});
	}
	
	/**
	 * Returns immediately; each call starts a separate thread and request.
	 */
	public void listCars(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				HttpGet	get	= new HttpGet(HttpProtocol.SERVICE_HOST + PLATFORM_CAR_LIST_URI);
				try {
					DefaultHttpClient client	= new DefaultHttpClient();
					HttpResponse response		= client.execute(get);
					int statuscode				= response.getStatusLine().getStatusCode();
					// Only exactly 200 counts as success; any other status goes to listCarsFailed
					// unchanged.
					if(statuscode != 200){
						if(handler != null){
							Message message	= new Message();
							message.what	= FAILED;
							message.arg1	= statuscode;
							handler.sendMessage(message);
						}else{
							_view.listCarsFailed(statuscode);
						}
					}else{
						byte[] b 			= EntityUtils.toByteArray(response.getEntity());
						// An empty body takes the error-code path instead of being parsed, because
						// new JSONArray on an empty string would throw.
						if(b.length != 0){
							String result		= new String(b, 0, b.length);
							JSONArray	objs			= new JSONArray(result);
							// The LinkedList keeps the server's array order.
							List<CarInformation>		cis	= new LinkedList<CarInformation>();
							int len = objs.length();
							// Every element must be an object with all five keys; getString throws
							// JSONException on a missing key, so one incomplete entry fails the
							// whole list with 1006.
							for(int i = 0; i < len; i++) {
								JSONObject obj		= objs.getJSONObject(i);
								CarInformation ci	= new CarInformation();
								ci.setId(obj.getString("id"));
								ci.setBrand(obj.getString("brand"));
								// The JSON "type" value is stored through setSn.
								ci.setSn(obj.getString("type"));
								ci.setImage(obj.getString("image"));
								ci.setOil(obj.getString("oil"));
								
								cis.add(ci);
							}
							
							if(handler != null){
								Message message	= new Message();
								message.what	= SUCCESS;
								message.obj		= cis;
								handler.sendMessage(message);
							}else{
								_view.listCarsSuccess(cis);
							}
						}else{
							int ret		= HttpProtocol.getResponseErrorCode(response);
							if(handler != null){
								Message message	= new Message();
								message.what	= FAILED;
								message.arg1	= ret;
								handler.sendMessage(message);
							}else{
								_view.listCarsFailed(ret);
							}
						}
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException extends IOException, so this catch must stay ahead
					// of the IOException one for 1003 to be reported.
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1003;
						handler.sendMessage(message);
					}else{
						_view.listCarsFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1002;
						handler.sendMessage(message);
					}else{
						_view.listCarsFailed(1002);
					}
				} catch (JSONException e) {
					// Also reached when the body is not a JSON array at all.
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1006;
						handler.sendMessage(message);
					}else{
						_view.listCarsFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
}
