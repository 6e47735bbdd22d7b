/*
 * Uploads a batch of GPS points for a given uid and returns the point the service sends back, or
 * an error code, to an IGPSPointView. submitGPSLocation starts a thread that turns the points into
 * a JSON array, POSTs it, and parses the JSON reply into a GPSPoint with x, y and t. When a Looper
 * was given, results are posted as Messages to a Handler on it; otherwise the view is called on
 * the worker thread. Error codes are the HTTP status for non-200 replies, 1005 if building the
 * body fails, and 1003, 1002 or 1006 for protocol, I/O and reply-parsing errors.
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

public class GPSPointHandler {
    
    /**
     * Path appended to HttpProtocol.SERVICE_HOST; String.format inserts the uid as-is into the %s
     * segment, so a null uid becomes the text null.
     */
    static final String  NAVI_GPSSUBMIT_URI = "/navigation/%s/position"; // POST
    
    /**
     * Message.what values; FAILED carries the error code in arg1, and SUCCESS carries a GPSPoint
     * in obj.
     */
    static final int SUCCESS = 1;
    static final int FAILED = 2;
    /**
     * Null when built without a Looper; every result path checks it to decide between posting a
     * Message and calling the view directly.
     */
    protected Handler handler = null;
    protected IGPSPointView _view;
    
    /**
     * The Looper comes first here, while GPSOffsetHandler and NavigationRouteGetHandler take the
     * view first; view callbacks then run on that Looper's thread.
     */
    public GPSPointHandler(Looper looper,IGPSPointView view){
        this._view = view;
        handler = new Handler(looper,new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case SUCCESS:
                    // Only SUCCESS messages store a GPSPoint in obj, so the cast holds.
                    _view.submitGPSPointsSuccess((GPSPoint)msg.obj);
                    break;
                case FAILED:
                    _view.submitGPSPointsFailed(msg.arg1);
                    break;
                default:break;
                    
                }
                // Returning true consumes the message so the Handler does not process it further.
                return true;
            }
        });
    }
    
    /**
     * With no Handler, both view callbacks are invoked from the background thread.
     */
    public GPSPointHandler(IGPSPointView view){
        this._view = view;
    }
    
    /**
     * Returns at once; the list is not copied and is only iterated later on the worker thread.
     */
    public void submitGPSLocation(final String uid,final List<GPSPoint> points)
    {
        Thread thread = new Thread(){
            public void run() {
                // Locale.CHINA has no effect here because the only argument is a %s string.
                String uri = String.format(Locale.CHINA,HttpProtocol.SERVICE_HOST + NAVI_GPSSUBMIT_URI,uid);
                HttpPost httpPost = new HttpPost(uri);
                
                ByteArrayEntity entity = null;
                try {
                    // Each point becomes an object with keys x, y and t, kept in list order, so
                    // two points give a two-element array and an empty list sends [].
                    JSONArray entityArray = new JSONArray();
                    for (GPSPoint point : points){
                        JSONObject jsonPoint = new JSONObject();
                        jsonPoint.put("x",point.getX());
                        jsonPoint.put("y",point.getY());
                        jsonPoint.put("t",point.getT());
                        entityArray.put(jsonPoint);
                    }
                    // String.getBytes() encodes with the platform default charset, which is UTF-8
                    // on Android and matches the declared Content-Type.
                    byte[] content = entityArray.toString().getBytes();
                    entity = new ByteArrayEntity(content);
                } catch (JSONException e) {
                    // A failure here is reported as 1005, and the method returns before any
                    // request is made.
                    if (GPSPointHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1005;
                        GPSPointHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSPointHandler.this._view.submitGPSPointsFailed(1005);
                    return ;
                }
                httpPost.setEntity(entity);
                
                httpPost.setHeader("Accept","application/json");
                httpPost.setHeader("Content-Type","application/json;charset=utf-8");
                
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // A non-200 status is passed on as the error code without reading the body.
                    if (code != HttpStatus.SC_OK)
                    {
                        if (GPSPointHandler.this.handler != null)
                        {
                            Message msg = new Message();
                            msg.what = FAILED;
                            msg.arg1 = code;
                            GPSPointHandler.this.handler.sendMessage(msg);
                        }
                        else
                            GPSPointHandler.this._view.submitGPSPointsFailed(code);
                        return ;
                    }
                    
                    byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                    String data = new String(bytes,0,bytes.length);
                    // The reply must be a JSON object holding t as a long and numeric x and y;
                    // otherwise JSONException leads to 1006.
                    JSONObject jsonPackageId = new JSONObject(data);
                    
                    GPSPoint point = new GPSPoint();
                    point.setT(jsonPackageId.getLong("t"));
                    point.setX(jsonPackageId.getDouble("x"));
                    point.setY(jsonPackageId.getDouble("y"));
                    
                    if (GPSPointHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = SUCCESS;
                        msg.obj = point;
                        GPSPointHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSPointHandler.this._view.submitGPSPointsSuccess(point);
                    
                } catch (ClientProtocolException e) {
                    // This clause must stay ahead of the IOException one because
                    // ClientProtocolException is its subclass.
                    if (GPSPointHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1003;
                        GPSPointHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSPointHandler.this._view.submitGPSPointsFailed(1003);
                  
                } catch (IOException e) {
                    if (GPSPointHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1002;
                        GPSPointHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSPointHandler.this._view.submitGPSPointsFailed(1002);
                    
                } catch (JSONException e) {
                    // Reached only while parsing the reply; JSON errors in building the request
                    // body were already reported as 1005.
                    if (GPSPointHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1006;
                        GPSPointHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSPointHandler.this._view.submitGPSPointsFailed(1006);
                }
            }
        };
        thread.start(); 
    }
}
