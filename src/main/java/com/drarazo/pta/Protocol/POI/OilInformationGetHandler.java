/*
 * Fetches one gas station's fuel information over HTTP GET on a new thread and reports the outcome
 * to an IOilInformationGetView. The JSON reply is parsed into a GasStationOilInformation that
 * holds a list of OilPrice entries. With the two-argument constructor, results are posted as
 * GET_SUCCESS or GET_FAILED messages to a Handler on the main looper. With the one-argument
 * constructor the handler stays null and the view is called directly on the worker thread. A
 * failure carries the HTTP status, a code read from the response, or one of the fixed codes 1002,
 * 1003 and 1006.
 */
package com.drarazo.pta.Protocol.POI;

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

/**- 加油信息获取处理
 */
public class OilInformationGetHandler {
	protected IOilInformationGetView _view;
	/**
	 * Null unless the two-argument constructor ran. Every result path checks it to choose between
	 * posting a message and calling the view directly.
	 */
	protected Handler handler = null;
	
	static final int GET_SUCCESS = 1;
	static final int GET_FAILED = 2;
	
	/**
	 * Filled by String.format with the station pid and appended to HttpProtocol.SERVICE_HOST; for
	 * pid "p1" the path becomes /poi/oilinfo/p1.
	 */
	static final String POI_OILINFO_GET_URI = "/poi/oilinfo/%s"; //获取加油信息
	
	/** 构造
	 * @param view 视图
	 */
	public OilInformationGetHandler(IOilInformationGetView view){
		_view = view;
	}
	
	/** 构造
	 * @param view 视图
	 * @param looper 线程句柄
	 */
	public OilInformationGetHandler(IOilInformationGetView view , Looper looper){
		_view = view;
		// The Handler is bound to Looper.getMainLooper(), so view callbacks made through it run on
		// the main thread.
		handler = new Handler(
				Looper.getMainLooper(),
				new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {
	        	switch (msg.what) {
	        	case GET_SUCCESS: //成功
	        		if(_view!=null)
	        			_view.getOilInformationSuccess((GasStationOilInformation)msg.obj);
	        		break;
	        	case GET_FAILED: //失败
	        		if(_view!=null)
	        			_view.getOilInformationFailed(msg.arg1);
	        		break; 	
	        	}
	        	return true;           
	        }
	    });
	}
	
	/** 得到加油信息
	 * @param pid 加油站标识
	 */
	public void getOilInformation(final String pid) {
		Thread thread = new Thread(){
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST+POI_OILINFO_GET_URI,pid);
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
                	    if(buffer.length == 0){
                	    	// A 200 reply with an empty body is still a failure, and its code
                	    	// comes from HttpProtocol.getResponseErrorCode rather than from the
                	    	// status.
                	    	int errorCode =HttpProtocol.getResponseErrorCode(httpResponse);	//未知错误
                	    	if(handler != null){
                	    		Message msg=new Message();
                	    		msg.what = GET_FAILED;
                	    		msg.arg1 = errorCode;
                	    		handler.sendMessage(msg);
                	    	}else
                	    		_view.getOilInformationFailed(errorCode);
                	    	break;
                	    }
                	    // Decoded with the platform default charset.
                	    String jsonString = new String(buffer,0, buffer.length);
                	    JSONObject jsonObject = new JSONObject(jsonString);
                	    
                	    GasStationOilInformation gasStationOilInformation = new GasStationOilInformation();
                	    // Every top-level key read here is required: a missing key or a wrong type
                	    // throws JSONException, which ends up as failure code 1006.
                	    gasStationOilInformation.setPid(jsonObject.getString("pid"));
                	    gasStationOilInformation.setBelong(jsonObject.getInt("belong"));
                	    gasStationOilInformation.setAudio(jsonObject.getString("audio"));
                	    gasStationOilInformation.setImage(jsonObject.getString("image"));
                	    gasStationOilInformation.setT(jsonObject.getLong("t"));
                	    gasStationOilInformation.setAppend(jsonObject.getString("append"));
                	    gasStationOilInformation.setUid(jsonObject.getString("uid"));
                        
	      				JSONArray prices = jsonObject.getJSONArray("prices");    				
	      				List<OilPrice> oilPrices = new LinkedList<OilPrice>();
	      				for (int i = 0, j = prices.length(); i < j; i++) {
	      					JSONObject object = prices.getJSONObject(i);	      					
	      					OilPrice oilPrice = new OilPrice();
	      					oilPrice.setIid(object.getString("iid"));
	      					oilPrice.setOil(object.getString("oil"));
	      					// The JSON double is narrowed to float.
	      					oilPrice.setPrice((float)object.getDouble("price"));
	      					oilPrice.setSpecial(object.getString("special"));
	      					
	      					oilPrices.add(oilPrice);
						}
	      				gasStationOilInformation.setPrices(oilPrices);	      			
	      				
	      				if(handler != null){
	      					Message msg=new Message();
	      					msg.what = GET_SUCCESS;
	      					msg.obj = gasStationOilInformation;
	      					handler.sendMessage(msg);
	      				}else
	      					_view.getOilInformationSuccess(gasStationOilInformation);
	    				break;
	    			// Any status other than 200 is passed to the view unchanged as the failure
	    			// code.
	    			default:
	    				if(handler != null){
	    					Message msg=new Message();
	    					msg.what = GET_FAILED;
	    					msg.arg1 = statusCode;
	    					handler.sendMessage(msg);
	    				}else
	    					_view.getOilInformationFailed(statusCode);
	    				break;
	    			}	    			
	    		} catch (ClientProtocolException uhe) {
	    			//数据协议错误
	    			if(handler != null){
	    				Message msg = new Message();
	    				msg.what = GET_FAILED;
	    				// ClientProtocolException is a subclass of IOException, so this clause
	    				// must stay ahead of the IOException one to be reachable; it reports 1003.
	    				msg.arg1 = 1003;
	    				handler.sendMessage(msg);
	    			}else
	    				_view.getOilInformationFailed(1003);
	    		}catch (IOException re) {
	    			//网络错误
	    			if(handler != null){
	    				Message msg = new Message();
	    				msg.what = GET_FAILED;
	    				// Other I/O failures, such as a lost connection, report 1002.
	    				msg.arg1 = 1002;
	    				handler.sendMessage(msg);
	    			}else
	    				_view.getOilInformationFailed(1002);
	             }catch (JSONException e) {
	            	//数据格式错误     
	                if(handler != null){
	                	Message msg = new Message();
	        			msg.what = GET_FAILED;
	        			// Malformed or incomplete JSON reports 1006.
	        			msg.arg1 = 1006;
	        			handler.sendMessage(msg);
	                }
	                else
	                	_view.getOilInformationFailed(1006);
	    		}
			};
		};
		thread.start();
		
	}	

}
