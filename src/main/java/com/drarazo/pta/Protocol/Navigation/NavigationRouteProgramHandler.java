/*
 * Requests an optimal route from the map server's path-navigation extension, either between two
 * longitude/latitude points or between two point-of-interest IDs, and parses the JSON reply into a
 * RouterInformation holding one RoadInformation per path segment. Each request runs on its own new
 * thread with a fresh DefaultHttpClient. Results reach the INavigationRouteProgramView through a
 * Handler that replays them on a given Looper's thread, or are called directly from the worker
 * thread when no Looper was given. Both request kinds share the same status, empty-body and
 * exception handling.
 */
package com.drarazo.pta.Protocol.Navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.POI.OffSetParams;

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

public class NavigationRouteProgramHandler {

	/**
	 * Template for the coordinate request: the four %.6f slots take begin x, begin y, end x and
	 * end y, and %d takes the offset. It is appended to HttpProtocol.ARCGIS_HOST before
	 * formatting.
	 */
	static final String NAVI_PROGRAM_BYGPS_URI = "/henan_SOE/MapServer/exts/DynamicPathNavigationSOE/getOptimalPathAccoLonLat?lon1=%.6f&lat1=%.6f&lon2=%.6f&lat2=%.6f&offset=%d&f=pjson";
	/**
	 * Template for the ID request: the two %s slots take the start and end point IDs exactly as
	 * given, and %d takes the offset.
	 */
	static final String NAVI_PROGRAM_BYPOI_URI = "/henan_SOE/MapServer/exts/DynamicPathNavigationSOE/getOptimalPathAccoInterestPointID?startPointID=%s&endPointID=%s&offset=%d&f=pjson";
	
	/**
	 * Message.what codes passed from the worker thread to the Handler callback in the Looper
	 * constructor.
	 */
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	/**
	 * Stays null with the one-argument constructor, so every result callback then runs on the
	 * request thread instead of being posted.
	 */
	protected Handler handler =null;
	
	public final static int SRC_OUTPUT_NO_OFFSET =  0;
	public final static int SRC_OFFSET_OUTPUT_NO =  1;
	public final static int SRC_NO_OUTPUT_OFFSET =  2;
	public final static int SRC_OUTPUT_OFFSET    =  3;
	
	public NavigationRouteProgramHandler(INavigationRouteProgramView INavigationRouteProgramView) {
		_view = INavigationRouteProgramView;
	}

	protected INavigationRouteProgramView _view;
	
	public NavigationRouteProgramHandler(INavigationRouteProgramView INavigationRouteProgramView, Looper looper) {
		_view = INavigationRouteProgramView;
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					// A success message carries a two-element array: the parsed RouterInformation
					// at index 0 and the raw JSON body at index 1. The workers build it in that
					// order, so these casts depend on it.
					Object[] objects = (Object[])msg.obj;
					_view.programRouteSuccess((RouterInformation)objects[0], (String)objects[1]);
					break;
				case FAILED:
					_view.programRouteFailed(msg.arg1);
					break;
				default:
					break;
				}
				// Returning true marks the message as handled, so the Handler's own handleMessage
				// is not called.
				return true;
			}
		});
	}
	
	/**
	 * 通过GPS请求路径规划
	 * @param begin
	 * @param end
	 */
	public void programRouteByGPS(final Point begin, final Point end) {
		// Uses OffSetParams.OFFSETTED_DATA.index as the offset query value.
		programRouteByGPS(begin, end,OffSetParams.OFFSETTED_DATA.index);
	}
	
	/**
	 * 通过POI请求路径规划
	 * @param begin
	 * @param end
	 */
	public void programRouteByPOI(final String begin,final String end) {
		// Uses the same default offset as the GPS overload.
		programRouteByPOI(begin,end,OffSetParams.OFFSETTED_DATA.index);
	}
	
	
	/**
	 *   1.通过经纬度请求路径规划
	 *   2.begin x经度 y纬度
	 *   3.end x经度 y纬度
	 *   4.offset 偏移参数
	 */
	private void programRouteByGPS(final Point begin, final Point end,final int offset){
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = (HttpProtocol.ARCGIS_HOST + NAVI_PROGRAM_BYGPS_URI);
				// Locale.US keeps a dot as the decimal separator whatever the device locale.
				// Coordinates are rounded to six decimals, so 113.6253 becomes 113.625300.
				String uri = String.format(Locale.US, url, begin.x,begin.y,end.x,end.y,offset);
				final HttpGet httpget = new HttpGet(uri);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-Type",  "application/json;charset=utf-8");
				try {
					final DefaultHttpClient DefaultHttpClient = new DefaultHttpClient();
					HttpResponse response = DefaultHttpClient.execute(httpget);
					int responseCode =response.getStatusLine().getStatusCode();
					// Any status other than 200 ends the request without reading the body, and the
					// status itself, such as 404, becomes the failure code.
					if(responseCode != HttpStatus.SC_OK) {
						if(handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = responseCode;
							handler.sendMessage(msg);
						} else {
							_view.programRouteFailed(responseCode);
						}
						return ;
					}
					
					byte[] responseByte = EntityUtils.toByteArray(response.getEntity());
					// A 200 reply with an empty body is also a failure. Its code comes from
					// HttpProtocol.getResponseErrorCode rather than from the status.
					if(responseByte.length == 0) {
						int error = HttpProtocol.getResponseErrorCode(response);
						if(handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = error;
							handler.sendMessage(msg);
						} else {
							_view.programRouteFailed(error);
						}
						return;
					}
					// The body is decoded with the platform default charset. The raw string is
					// delivered alongside the parsed result.
					String str = new String(responseByte,0,responseByte.length);
					// A malformed or incomplete body throws JSONException here. It is reported as
					// 1006, and no success is delivered.
					RouterInformation routerInfo = jsonRoutePaser(str);
					if(handler != null) {
						Message msg = new Message();
						msg.what = SUCCESS;
						Object[] objects = {routerInfo,str};
						msg.obj = objects;
						handler.sendMessage(msg);
					} else {
						_view.programRouteSuccess(routerInfo,str);
					}
					
				} catch (ClientProtocolException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1002);
					}
				} catch (JSONException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Top-level distance and timer become the route length and time. Each object in paths becomes
	 * a RoadInformation, and its points array becomes a list of Points in the same order. Every
	 * key is required, and a missing key or a wrong type throws JSONException. An empty paths
	 * array yields a route with an empty road list. Because it is public and static, it can also
	 * re-parse the raw string passed to programRouteSuccess.
	 */
	public static RouterInformation jsonRoutePaser(final String str) throws JSONException{
		JSONObject jsonObject = new JSONObject(str);
		RouterInformation routerInfo = new RouterInformation();
		routerInfo.setLength(jsonObject.getDouble("distance"));
		routerInfo.setTime(jsonObject.getDouble("timer"));
		List<RoadInformation> infoList = new LinkedList<RoadInformation>();
		
		JSONArray pathsList = jsonObject.getJSONArray("paths");
		for (int i = 0,length = pathsList.length(); i < length; i++) {
			JSONObject routerJsonObject = (JSONObject) pathsList.getJSONObject(i);
			RoadInformation roadInfo = new RoadInformation();
			roadInfo.setId(routerJsonObject.getString("id"));
			roadInfo.setName(routerJsonObject.getString("name"));
			// Length and direction are read as ints, and speed is read as a double.
			roadInfo.setLength(routerJsonObject.getInt("length"));
			roadInfo.setSpeed(routerJsonObject.getDouble("speed"));
			roadInfo.setDirection(routerJsonObject.getInt("direction"));
			
			JSONArray pathArray = routerJsonObject.getJSONArray("points");
			List<Point> points = new LinkedList<Point>();
			for(int j = 0,Length = pathArray.length();j < Length;j ++){
				JSONObject p = pathArray.getJSONObject(j);
				Point point = new Point();
				point.setX(p.getDouble("x"));
				point.setY(p.getDouble("y"));
				points.add(point);
			}
			roadInfo.setPoints(points);
			infoList.add(roadInfo);
		}
		routerInfo.setRoads(infoList);
		return routerInfo;
	}
	
	/**
	 * Follows the same flow as programRouteByGPS but uses the ID template. The IDs go into the
	 * query string unencoded, so callers must pass values that are already valid there.
	 */
	private void programRouteByPOI(final String begin,final String end,final int offset){
		Thread thread = new Thread(){
			@Override
			public void run() {
				String url = (HttpProtocol.ARCGIS_HOST + NAVI_PROGRAM_BYPOI_URI);
				String uri = String.format(Locale.US, url,begin,end,offset);
				final HttpGet httpget = new HttpGet(uri);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-Type",  "application/json;charset=utf-8");
				try {
					final DefaultHttpClient DefaultHttpClient = new DefaultHttpClient();
					HttpResponse response = DefaultHttpClient.execute(httpget);
					int responseCode =response.getStatusLine().getStatusCode();
					if(responseCode != HttpStatus.SC_OK) {
						if(handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = responseCode;
							handler.sendMessage(msg);
						} else {
							_view.programRouteFailed(responseCode);
						}
						return ;
					}

					byte[] responseByte = EntityUtils.toByteArray(response.getEntity());
					if(responseByte.length == 0) {
						int error = HttpProtocol.getResponseErrorCode(response);
						if(handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = error;
							handler.sendMessage(msg);
						} else {
							_view.programRouteFailed(error);
						}
						return;
					}
					String str = new String(responseByte,0,responseByte.length);
					RouterInformation routerInfo = jsonRoutePaser(str);
					if(handler != null) {
						Message msg = new Message();
						msg.what = SUCCESS;
						Object[] objects = {routerInfo,str};
						msg.obj = objects;
						handler.sendMessage(msg);
					} else {
						_view.programRouteSuccess(routerInfo,str);
					}
					
				} catch (ClientProtocolException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1002);
					}
				} catch (JSONException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						_view.programRouteFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
}
