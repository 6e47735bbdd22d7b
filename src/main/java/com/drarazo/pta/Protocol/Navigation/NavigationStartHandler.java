/*
 * Starts navigation on the service by POSTing a chosen route as JSON to the user's navigate
 * endpoint, on a new thread for each call. The body mirrors the route model: a roads array of
 * segments with their points, plus distance and timer. On success, the raw reply body goes to
 * INavigationStartView.startNavigationSuccess, and failures carry an HTTP status or a fixed code.
 * When built with a Looper, callbacks run on that Looper's thread through the Handler; otherwise
 * they run on the worker thread.
 */
package com.drarazo.pta.Protocol.Navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationStartHandler {
	
	/**
	 * The %s slot takes the user ID as given, appended after HttpProtocol.SERVICE_HOST.
	 */
	static final String NAVI_START_URI = "/navigation/%s/navigate";
	
	static final int NAVIGATE_START_SUCCESS = 1;
	static final int NAVIGATE_START_FAILED = 2;
	
	/**
	 * Null unless the Looper constructor is used.
	 */
	protected Handler handler =null;
	
	protected INavigationStartView _view;
	
	public NavigationStartHandler(INavigationStartView INavigationStartView) {
		_view = INavigationStartView;
	}
	
	public NavigationStartHandler(INavigationStartView INavigationStartView, Looper looper) {
		_view = INavigationStartView;
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case NAVIGATE_START_SUCCESS:
					// A success message carries the raw response body as a String in msg.obj.
					_view.startNavigationSuccess((String)msg.obj);
					break;
				case NAVIGATE_START_FAILED:
					_view.startNavigationFailed(msg.arg1);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * 开始导航
	 * @param uid
	 * @param router
	 */
	public void start(final String uid, final RouterInformation router) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = (HttpProtocol.SERVICE_HOST + NAVI_START_URI);
				String uri = String.format(Locale.CHINA,url,uid);
				final HttpPost httppost = new HttpPost(uri);
				try {
					// Each RoadInformation becomes an object with id, name, length, speed,
					// direction and a points array of {x, y}, keeping list order. The segment
					// array is written under "roads", while jsonRoutePaser reads segments from
					// "paths", so this body is not the same shape as a route reply.
					JSONObject jsonObject = new JSONObject();
					
					JSONArray jsonarray = new JSONArray();
					// The router, its road list and each road's point list must be non-null for
					// this loop to run.
					List<RoadInformation> roads = router.getRoads();
					for (RoadInformation routerInformation : roads) {
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("id", routerInformation.getId());
						jsonObject2.put("name", routerInformation.getName());
						jsonObject2.put("length", routerInformation.getLength());
						jsonObject2.put("speed", routerInformation.getSpeed());
						jsonObject2.put("direction", routerInformation.getDirection());
						List<Point> points = routerInformation.getPoints();
						JSONArray jsonPoint = new JSONArray();
						for (Point point : points) {
							JSONObject jsonPoint2 = new JSONObject();
							jsonPoint2.put("x", point.x);
							jsonPoint2.put("y", point.y);
							jsonPoint.put(jsonPoint2);
						}
						jsonObject2.put("points", jsonPoint);
						jsonarray.put(jsonObject2);
					}
					
					jsonObject.put("roads", jsonarray);
					jsonObject.put("distance", router.getLength());
					jsonObject.put("timer", router.getTime());
					
					// Encoded with the platform default charset.
					byte[] jsonBuffer = jsonObject.toString().getBytes();
					
					ByteArrayEntity bae = new ByteArrayEntity(jsonBuffer);
					httppost.setEntity(bae);
				} catch (JSONException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = NAVIGATE_START_FAILED;
						msg.arg1 = 1005;
						handler.sendMessage(msg);
					} else {
						_view.startNavigationFailed(1005);
					}
					
				}
				
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-Type",  "application/json;charset=utf-8");
				try {
					final DefaultHttpClient DefaultHttpClient = new DefaultHttpClient();
					HttpResponse response = DefaultHttpClient.execute(httppost);
					int responseCode =response.getStatusLine().getStatusCode();
					// A non-200 status is passed through as the failure code.
					if(responseCode != HttpStatus.SC_OK) {
						if(handler != null) {
							Message msg = new Message();
							msg.what = NAVIGATE_START_FAILED;
							msg.arg1 = responseCode;
							handler.sendMessage(msg);
						} else {
							_view.startNavigationFailed(responseCode);
						}
						return ;
					}
					
					byte[] responseByte = EntityUtils.toByteArray(response.getEntity());
					// A 200 reply with an empty body is a failure, and its code comes from
					// HttpProtocol.getResponseErrorCode.
					if(responseByte.length == 0) {
						int error = HttpProtocol.getResponseErrorCode(response);
						if(handler != null) {
							Message msg = new Message();
							msg.what = NAVIGATE_START_FAILED;
							msg.arg1 = error;
							handler.sendMessage(msg);
						} else {
							_view.startNavigationFailed(error);
						}
						return;
					}
					// The body is decoded with the default charset and delivered unparsed.
					String str = new String(responseByte,0,responseByte.length);
					if(handler != null) {
						Message msg = new Message();
						msg.what = NAVIGATE_START_SUCCESS;
						msg.obj = str;
						handler.sendMessage(msg);
					} else {
						_view.startNavigationSuccess(str);
					}
					
				} catch (ClientProtocolException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = NAVIGATE_START_FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.startNavigationFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = NAVIGATE_START_FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.startNavigationFailed(1002);
					}
				}
			}
		};
		thread.start();
	}
}
