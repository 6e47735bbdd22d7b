/*
 * Fetches a navigation route by id and rebuilds it as a RouterInformation holding total distance,
 * time and an ordered list of RoadInformation segments, each with its own points. getRoute starts
 * a worker thread that sends an HTTP GET, checks the status, parses the nested JSON and reports
 * the route or an error code to an INavigationRouteGetView. With a Looper, results go as Messages
 * to a Handler, so the view runs on that Looper's thread; without one, the view is called from the
 * worker thread. Non-200 replies pass their status, an empty 200 body passes a code taken from the
 * response, and exceptions map to 1003, 1002 or 1006.
 */
package com.drarazo.pta.Protocol.Navigation;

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

public class NavigationRouteGetHandler {

    /**
     * Path appended to HttpProtocol.SERVICE_HOST with the route id in place of %s.
     */
    static  final String NAVI_ROUTE_URI = "/navigation/route/%s"; // GET
    
    /**
     * Message.what values; GET_FAILED carries the error in arg1, and GET_SUCCESS carries a
     * RouterInformation in obj.
     */
    static final int GET_SUCCESS = 1;
    static final int GET_FAILED = 2;
    
    /**
     * Null when built without a Looper; each result path tests it to pick between posting a
     * Message and calling the view directly.
     */
    protected Handler handler = null;
    protected INavigationRouteGetView _view;
    
    public NavigationRouteGetHandler(INavigationRouteGetView view,Looper looper){
        this._view = view;
        // Messages are handled on the given Looper's thread, which is where the view callbacks
        // then run.
        handler = new Handler(looper,new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case GET_SUCCESS:
                    _view.getNavigationRouteSuccess((RouterInformation)msg.obj);
                    break;
                case GET_FAILED:
                    _view.getNavigationRouteFailed(msg.arg1);
                    break;
                default:break;
                    
                }
                // Returning true tells the Handler the message was fully handled.
                return true;
            }
        });
    }
    
    /**
     * No Handler is created, so the view is called from the worker thread.
     */
    public NavigationRouteGetHandler(INavigationRouteGetView view){
        this._view = view;
    }
    
    /**
     * Returns immediately; the outcome reaches the view later through its success or failure
     * callback.
     */
    public void getRoute(final String routeId){
        Thread thread = new Thread() {
            public void run() {
                // No Locale is passed, and with only a %s argument the default locale cannot
                // change the result; routeId r1 gives SERVICE_HOST followed by
                // /navigation/route/r1.
                String uri = String.format(HttpProtocol.SERVICE_HOST + NAVI_ROUTE_URI, routeId);
                HttpGet httpGet = new HttpGet(uri);
                httpGet.setHeader("Accept","application/json");
                httpGet.setHeader("Content-Type","application/json;charset=utf-8");
                
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // A non-200 status becomes the error code directly, and the body is not read.
                    if (code != HttpStatus.SC_OK)
                    {
                        if (NavigationRouteGetHandler.this.handler != null)
                        {
                            Message msg = new Message();
                            msg.what = GET_FAILED;
                            msg.arg1 = code;
                            NavigationRouteGetHandler.this.handler.sendMessage(msg);
                        }
                        else
                            NavigationRouteGetHandler.this._view.getNavigationRouteFailed(code);
                        return ;
                    }
                    
                    byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                    // A 200 reply with an empty body still counts as failure; its code comes from
                    // HttpProtocol.getResponseErrorCode, because the status would only say 200.
                    if (bytes.length == 0)
                    {
                        int appErrCode = HttpProtocol.getResponseErrorCode(httpResponse);
                        if (NavigationRouteGetHandler.this.handler != null)
                        {
                            Message msg = new Message();
                            msg.what = GET_FAILED;
                            msg.arg1 = appErrCode;
                            NavigationRouteGetHandler.this.handler.sendMessage(msg);
                        }
                        else
                            NavigationRouteGetHandler.this._view.getNavigationRouteFailed(appErrCode);
                        return ;
                    }
                    String data = new String(bytes,0,bytes.length);
                    // The reply must hold numeric distance and timer and a paths array; any
                    // missing or mistyped key throws JSONException, the partly built route is
                    // dropped and 1006 is reported.
                    JSONObject jsonInfo = new JSONObject(data);
                    
                    RouterInformation routeInfo = new RouterInformation();
                    routeInfo.setLength(jsonInfo.getDouble("distance"));
                    routeInfo.setTime(jsonInfo.getDouble("timer"));
                    
                    // Roads keep the order of the paths array; an empty array still yields a
                    // successful route with no roads.
                    List<RoadInformation> routes = new LinkedList<RoadInformation>();
                    
                    JSONArray jsonRoads = jsonInfo.getJSONArray("paths");
                    int roadCount = jsonRoads.length();
                    for (int i=0;i<roadCount;i++) 
                    {
                        JSONObject jsonRoad = jsonRoads.getJSONObject(i);
                        
                        RoadInformation road = new RoadInformation();
                        road.setId(jsonRoad.getString("id"));
                        road.setName(jsonRoad.getString("name"));
                        // length and direction are read as ints, while speed is read as a double.
                        road.setLength(jsonRoad.getInt("length"));
                        road.setSpeed(jsonRoad.getDouble("speed"));
                        road.setDirection(jsonRoad.getInt("direction"));
                        
                        JSONArray jsonPoints = jsonRoad.getJSONArray("points");
                        List<Point> pointList = new LinkedList<Point>();
                        // Points keep their array order, so each road's list follows the sequence
                        // the service sent.
                        for (int j=0;j<jsonPoints.length();j++) 
                        {
                            JSONObject jsonPoint = jsonPoints.getJSONObject(j);
                            Point point =  new Point();
                            point.setX(jsonPoint.getDouble("x"));
                            point.setY(jsonPoint.getDouble("y"));
                            pointList.add(point);
                        }
                        road.setPoints(pointList);
                        
                        routes.add(road);
                    }
                    routeInfo.setRoads(routes);
                    
                    // The return after posting keeps the direct view call below from running too.
                    if (NavigationRouteGetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = GET_SUCCESS;
                        msg.obj = routeInfo;
                        NavigationRouteGetHandler.this.handler.sendMessage(msg);
                        return ;
                    }
                    
                    NavigationRouteGetHandler.this._view.getNavigationRouteSuccess(routeInfo);
                    
                } catch (ClientProtocolException e) {
                    // ClientProtocolException is an IOException subclass, so it is caught first to
                    // keep its own code 1003.
                    if (NavigationRouteGetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = GET_FAILED;
                        msg.arg1 = 1003;
                        NavigationRouteGetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        NavigationRouteGetHandler.this._view.getNavigationRouteFailed(1003);
                } catch (IOException e) {
                    if (NavigationRouteGetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = GET_FAILED;
                        msg.arg1 = 1002;
                        NavigationRouteGetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        NavigationRouteGetHandler.this._view.getNavigationRouteFailed(1002);
                } catch (JSONException e) {
                    if (NavigationRouteGetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = GET_FAILED;
                        msg.arg1 = 1006;
                        NavigationRouteGetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        NavigationRouteGetHandler.this._view.getNavigationRouteFailed(1006);
                }
            }
        };
        thread.start(); 
    }
}
