/*
 * Asks the service to offset a GPS coordinate and hands the resulting point, or an error code, to
 * an IGPSOffsetView. Each offsetGPS call starts its own thread, which sends an HTTP GET, reads the
 * JSON reply into a Point and reports the outcome. When a Looper was given, the outcome travels as
 * a Message to a Handler on that Looper, so the view is called on that thread; otherwise the view
 * is called directly on the worker thread. A non-200 reply reports its HTTP status, while
 * protocol, I/O and JSON errors report 1003, 1002 and 1006.
 */
package com.drarazo.pta.Protocol.Navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSOffsetHandler {
    
    public static final int GPS_OFFSET = 1;
    public static final int GPS_OFFSET_CORRECT = -1; 
    
    /**
     * Path and query appended to HttpProtocol.SERVICE_HOST; x and y are written with six decimals,
     * and the offset parameter takes the integer direction.
     */
    static final String  GPS_OFFSET_URI = "/location/offset?x=%.6f&y=%.6f&offset=%d"; // GET
    
    /**
     * Message.what values shared by the worker thread and the Handler callback; FAILED messages
     * carry the error code in arg1.
     */
    static final int SUCCESS = 1;
    static final int FAILED = 2;
    
    /**
     * Stays null when the one-argument constructor is used; every result path checks it to choose
     * between posting a Message and calling the view directly.
     */
    protected Handler handler = null;
    protected IGPSOffsetView _view;
    
    public GPSOffsetHandler(IGPSOffsetView view,Looper looper){
        this._view = view;
        // The callback runs on the given Looper's thread, so view methods reached through it run
        // there rather than on the network thread.
        handler = new Handler(looper,new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case SUCCESS:
                    // Only SUCCESS messages put a Point in obj, so this cast matches what the
                    // worker sends.
                    _view.offsetGPSLocationSuccess((Point)msg.obj);
                    break;
                case FAILED:
                    _view.offsetGPSLocationFailed(msg.arg1);
                    break;
                default:break;
                }
                // Returning true marks the message as handled, so the Handler's own handleMessage
                // is not called as well.
                return true;
            }
        });
    }
    
    /**
     * Without a Looper no Handler exists, so the view callbacks run on the background thread that
     * made the request.
     */
    public GPSOffsetHandler(IGPSOffsetView view){
        this._view = view;
    }
    
    /**
     * Returns at once and the result arrives later through the view; x, y and direction are final
     * so the anonymous thread can capture them.
     */
    public void offsetGPS(final double x,final double y,final int direction)
    {
        Thread thread = new Thread(){
            public void run() {
                // Locale.CHINA fixes a dot as the decimal separator, so the user's locale cannot
                // put commas in the query; for example x=12.5, y=3.25, direction=1 yields
                // x=12.500000&y=3.250000&offset=1.
                String uri = String.format(Locale.CHINA,HttpProtocol.SERVICE_HOST + GPS_OFFSET_URI,x,y,direction);
                HttpGet httpGet = new HttpGet(uri);
                httpGet.setHeader("Accept","application/json");
                httpGet.setHeader("Content-Type","application/json;charset=utf-8");
                
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 is reported with the status itself as the error
                    // code, and the body is not read.
                    if (code != HttpStatus.SC_OK)
                    {
                        if (GPSOffsetHandler.this.handler != null)
                        {
                            Message msg = new Message();
                            msg.what = FAILED;
                            msg.arg1 = code;
                            GPSOffsetHandler.this.handler.sendMessage(msg);
                        }
                        else
                            GPSOffsetHandler.this._view.offsetGPSLocationFailed(code);
                        return ;
                    }
                    
                    // The whole body is read first and then decoded with the platform default
                    // charset.
                    byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                    String data = new String(bytes,0,bytes.length);
                    // The reply must be a JSON object with numeric x and y; a missing or
                    // non-numeric key throws JSONException and ends in error 1006.
                    JSONObject jsonDirection = new JSONObject(data);
                    
                    Point point = new Point();
                    point.setX(jsonDirection.getDouble("x"));
                    point.setY(jsonDirection.getDouble("y"));
                    
                    if (GPSOffsetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = SUCCESS;
                        msg.obj = point;
                        GPSOffsetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSOffsetHandler.this._view.offsetGPSLocationSuccess(point);
                    
                } catch (ClientProtocolException e) {
                    // ClientProtocolException extends IOException, so this clause has to come
                    // before the IOException one for code 1003 to be reported.
                    if (GPSOffsetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1003;
                        GPSOffsetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSOffsetHandler.this._view.offsetGPSLocationFailed(1003);
                  
                } catch (IOException e) {
                    if (GPSOffsetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1002;
                        GPSOffsetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSOffsetHandler.this._view.offsetGPSLocationFailed(1002);
                    
                } catch (JSONException e) {
                    if (GPSOffsetHandler.this.handler != null)
                    {
                        Message msg = new Message();
                        msg.what = FAILED;
                        msg.arg1 = 1006;
                        GPSOffsetHandler.this.handler.sendMessage(msg);
                    }
                    else
                        GPSOffsetHandler.this._view.offsetGPSLocationFailed(1006);
                }
            }
        };
        thread.start(); 
    }
}
