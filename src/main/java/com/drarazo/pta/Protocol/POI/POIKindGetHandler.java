/*
 * Fetches the list of point-of-interest kinds over HTTP GET on a new thread and hands it to an
 * IPOIKindGetView. The reply must be a JSON array whose elements each carry id, name and desc;
 * these become POIKind objects in the same order. With the two-argument constructor, results
 * travel as messages to a Handler on the given looper; without it, the view is called directly on
 * the worker thread. A failure carries the HTTP status, a code from
 * HttpProtocol.getResponseErrorCode for an empty 200 reply, or 1002, 1003 or 1006.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**兴趣点种类获取
 * 
 *
 */
public class POIKindGetHandler {
	protected IPOIKindGetView _view;
	protected Handler handler = null;
	
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	static final String POI_KIND_GET_URI = "/poi/kinds"; //获取种类
	
	/** 构造函数
	 * @param view 兴趣点种类获取视图接口
	 */
	public POIKindGetHandler(IPOIKindGetView view){
		_view = view;
	}
	
	/**构造函数
	 * @param view 兴趣点种类获取视图接口
	 * @param looper 线程句柄
	 */
	public POIKindGetHandler(IPOIKindGetView view , Looper looper){
		_view = view;
		// Callbacks run on the thread that owns the looper passed in.
		handler = new Handler(
	    		looper,
				new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {
	        	switch (msg.what) {
	        	case SUCCESS: // 得到成功
	        		if(_view!=null)
	        			_view.getPOIKindsSuccess((List<POIKind>)msg.obj);
	        		break;
	        	case FAILED: //得到失败
	        		if(_view!=null)
	        			_view.getPOIKindsFailed(msg.arg1);
	        		break; 	
	        	}
	        	// Returning true marks the message as handled, so the Handler's own handleMessage
	        	// is not called.
	        	return true; //true only this handler handle it
	        }
	    });
	}
	
	/**
	 * 得到种类
	 * @param uid 用户标识
	 */
	public void getKinds(final String uid) {
		Thread thread = new Thread(){
			public void run() {
				// The template has no format specifier, so String.format drops uid and every call
				// requests SERVICE_HOST followed by /poi/kinds.
				String uri = String.format(HttpProtocol.SERVICE_HOST+POI_KIND_GET_URI, uid);
	    		HttpGet httpGet = new HttpGet(uri);
	    		httpGet.setHeader("Accept","application/json");        
	            httpGet.setHeader("Content-Type","application/json;charset=utf-8");
        		try {
	    			DefaultHttpClient 	httpClient = new DefaultHttpClient();
	    			HttpResponse 		httpResponse = httpClient.execute(httpGet);
	                
	    			int statusCode = httpResponse.getStatusLine().getStatusCode();
	    			switch(statusCode){
	    			case HttpStatus.SC_OK://成功
	    				byte[] buffer = EntityUtils.toByteArray(httpResponse.getEntity());
                	    // An empty 200 body counts as a failure, with the code taken from the
                	    // response by HttpProtocol.getResponseErrorCode.
                	    if(buffer.length == 0){
                	    	int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);	//未知错误
                	    	if(handler != null){
                	    		Message msg=new Message();
                	    		msg.what = FAILED;
                	    		msg.arg1 = errorCode;
                	    		handler.sendMessage(msg);
                	    	}else
                	    		_view.getPOIKindsFailed(errorCode);
                	    	break;
                	    }
                	    String jsonString = new String(buffer,0, buffer.length);
                	    // A top-level JSON object instead of an array throws JSONException here,
                	    // which is reported as 1006.
                	    JSONArray jsonArray = new JSONArray(jsonString); // 数据格式错误会发生异常
                	    List<POIKind> POIKinds = new LinkedList<POIKind>();
                	    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                	    	JSONObject jsonObject = jsonArray.getJSONObject(i);
                	    	POIKind POIKind = new POIKind();
                	    	// All three keys are required in each element; one missing key fails
                	    	// the whole list rather than skipping that element.
                	    	POIKind.setId(jsonObject.getString("id"));
                	    	POIKind.setName(jsonObject.getString("name"));
                	    	POIKind.setDesc(jsonObject.getString("desc"));
                	    	POIKinds.add(POIKind);
						}
	      				if(handler != null){
	      					Message msg=new Message();
	      					msg.what = SUCCESS;
	      					msg.obj = POIKinds;
	      					handler.sendMessage(msg);
	      				}else
	      					_view.getPOIKindsSuccess(POIKinds);
	    				break;
	    			// Non-200 statuses are reported unchanged.
	    			default:
	    				if(handler != null){
	    					Message msg=new Message();
	    					msg.what = FAILED;
	    					msg.arg1 = statusCode;
	    					handler.sendMessage(msg);
	    				}else
	    					_view.getPOIKindsFailed(statusCode);
	    				break;
	    			}	    			 
	    		} catch (ClientProtocolException uhe) {
	    			//数据协议错误
	    			if(handler != null){
	    				Message msg = new Message();
	    				msg.what = FAILED;
	    				// ClientProtocolException extends IOException, so this clause must come
	    				// before the IOException one; it reports 1003.
	    				msg.arg1 = 1003;
	    				handler.sendMessage(msg);
	    			}else
	    				_view.getPOIKindsFailed(1003);
	    		}catch (IOException re) {
	    			//网络错误
	    			if(handler != null){
	    				Message msg = new Message();
	    				msg.what = FAILED;
	    				// Other network I/O failures report 1002.
	    				msg.arg1 = 1002;
	    				handler.sendMessage(msg);
	    			}else
	    				_view.getPOIKindsFailed(1002);
	             }catch (JSONException e) {
	            	//数据格式错误     
	                if(handler != null){
	                	Message msg = new Message();
	        			msg.what = FAILED;
	        			msg.arg1 = 1006;
	        			handler.sendMessage(msg);
	                }else
	                	_view.getPOIKindsFailed(1006);
	    		}
			};
		};
		thread.start();
	}

}
