/*
 * Fetches the platform's oil list with an HTTP GET on a new background thread and turns the JSON
 * array reply into OilInformation objects for an IOilInformationView. If a Looper was supplied,
 * the list or failure code is posted as a Message and delivered on that Looper's thread; otherwise
 * the view is called from the worker thread. A 200 reply with an empty body is reported as a
 * failure whose code comes from HttpProtocol.getResponseErrorCode. Protocol, I/O and JSON errors
 * become the fixed codes 1003, 1002 and 1006.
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

public class OilInformationHandler {
	static final String PLATFORM_OIL_LIST_URI	= "/platform/oils";
	
	static final int SUCCESS = 1;
	static final int FAILED  = 2;
	
	protected IOilInformationView _view;
	/**
	 * Set only by the Looper constructor; when it is null, results reach the view on the
	 * background thread.
	 */
	protected Handler handler = null;
	
	public OilInformationHandler(IOilInformationView view){
		this._view = view;
	}
	
	public OilInformationHandler(IOilInformationView view, Looper loop){
		this._view	= view;
		handler = new Handler(loop,  new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// SUCCESS messages carry the list in obj and FAILED messages the code in arg1;
				// _view is called without a null check, so it must be set.
				switch (msg.what) {
				case SUCCESS:
					_view.listOilSuccess((List<OilInformation>) msg.obj);
					break;
					
				case FAILED:
					_view.listOilFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Non-blocking: each call spawns its own thread, so repeated calls run concurrently and may
	 * finish in any order.
	 */
	public void listCars(){
		Thread thread	= new Thread(){
			@Override
			public void run() {
				HttpGet	get	= new HttpGet(HttpProtocol.SERVICE_HOST + PLATFORM_OIL_LIST_URI);
				try {
					DefaultHttpClient client	= new DefaultHttpClient();
					HttpResponse response		= client.execute(get);
					int statuscode	= response.getStatusLine().getStatusCode();
					// Only exactly 200 counts as success; any other status is passed through as
					// the failure code.
					if(statuscode != 200){
						if(handler != null){
							Message message	= new Message();
							message.what	= FAILED;
							message.arg1	= statuscode;
							handler.sendMessage(message);
						}else{
							_view.listOilFailed(statuscode);
						}
					}else{
						byte[] b			= EntityUtils.toByteArray(response.getEntity());
						// An empty body is not parsed, since an empty string is not a valid JSON
						// array; it goes to the error-code branch instead.
						if(b.length != 0){
							String	result		= new String(b, 0, b.length);
							JSONArray	objs			= new JSONArray(result);
							List<OilInformation>		ois	= new LinkedList<OilInformation>();
							int len = objs.length();
							// Each element needs the string keys id, type, sn and name; a missing
							// key makes getString throw, and the whole list then fails with 1006
							// instead of skipping that entry.
							for(int i = 0; i < len; i++) {
								JSONObject obj		= objs.getJSONObject(i);
								OilInformation oi	= new OilInformation();
								oi.setId(obj.getString("id"));
								oi.setType(obj.getString("type"));
								oi.setSn(obj.getString("sn"));
								oi.setName(obj.getString("name"));
								ois.add(oi);
							}
							if(handler != null){
								Message message	= new Message();
								message.what	= SUCCESS;
								message.obj		= ois;
								handler.sendMessage(message);
							}else{
								_view.listOilSuccess(ois);
							}
						}else{
							int ret			= HttpProtocol.getResponseErrorCode(response);
							if(handler != null){
								Message message	= new Message();
								message.what	= FAILED;
								message.arg1	= ret;
								handler.sendMessage(message);
							}else{
								_view.listOilFailed(ret);
							}
						}
					}
				} catch (ClientProtocolException e) {
					// Must precede the IOException catch, because ClientProtocolException is a
					// subclass and would otherwise be reported as 1002.
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1003;
						handler.sendMessage(message);
					}else{
						_view.listOilFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1002;
						handler.sendMessage(message);
					}else{
						_view.listOilFailed(1002);
					}
				} catch (JSONException e) {
					// Covers both a body that is not a JSON array and elements missing a required
					// key.
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1006;
						handler.sendMessage(message);
					}else{
						_view.listOilFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
}
