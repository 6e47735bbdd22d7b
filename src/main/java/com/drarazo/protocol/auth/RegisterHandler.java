/*
 * Registers an account by posting the given fields as a JSON object to the auth host on a new
 * background thread, then turns the HTTP outcome into either an Authority or an integer error
 * code. Results go through onSuccess or onFailed. If the handler was built with a Looper, these
 * post a Message to a Handler so the RegisterListener runs on that Looper's thread. Otherwise they
 * call the listener straight from the worker thread. Each registe call starts its own thread and
 * shares only the listener and handler fields.
 */
package com.drarazo.protocol.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHandler {

    /**
     * Appended to HttpProtocol.AuthHost to form the POST target.
     */
    static final String URL = "/auth/registe";
    
    public RegisterHandler(RegisterListener listener){
        _listener   = listener;
    }
    
    /**
     * Callbacks are queued onto the given Looper's thread: message what 0 carries an Authority in
     * obj, and what 1 carries the error code in arg1.
     */
    public RegisterHandler(RegisterListener listener, Looper looper)
    {
        _listener   = listener;
        _handler    = new Handler(looper, new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0: // registe success
                    if (_listener != null) {
                        _listener.registeSuccess( (Authority)msg.obj);
                    }
                    break;
                    
                case 1: // registe failed
                    if (_listener != null) {
                        _listener.registeFailed(msg.arg1);
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Called from the request thread, so with no handler the listener also runs on that thread.
     */
    public void onSuccess(Authority info)
    {
        if (_handler != null) {
            Message msg = new Message();
            msg.what    = 0;
            msg.obj     = info;
            _handler.sendMessage(msg);
        }
        else {
            _listener.registeSuccess(info);
        }
    }
    
    public void onFailed(int errorcode)
    {
        if (_handler != null) {
            Message msg = new Message();
            msg.what    = 1;
            msg.arg1    = errorcode;
            _handler.sendMessage(msg);
        }
        else {
            _listener.registeFailed(errorcode);
        }
    }
    
    /**
     * Returns at once, and the result reaches the listener later from the new thread.
     */
    public void registe(final String uid, final String phone, final String password, final String nick, final String email)
    {
        Thread thread = new Thread() {
            @Override
            public void run()
            {
                HttpPost httpPost = new HttpPost(HttpProtocol.AuthHost + URL);
                JSONObject jobject = null; 
                ByteArrayEntity arrayEntity = null;
                try {
                    jobject = new JSONObject();
                    jobject.put("uid", uid);
                    jobject.put("phone", phone);
                    jobject.put("password", password);
                    jobject.put("nick", nick);
                    jobject.put("email", email);
                    
                    // Android's default charset is UTF-8, so these bytes match the charset named
                    // in the Content-Type header.
                    byte [] jsonBytes   = jobject.toString().getBytes();
                    arrayEntity         = new ByteArrayEntity(jsonBytes);
                    
                } catch (JSONException e) {
                    // A failure while building the body reports 1005 and returns before any
                    // network call.
                    onFailed(1005);
                    return;
                }
               
                httpPost.setEntity(arrayEntity);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
                
                HttpResponse      httpResponse    = null;
                DefaultHttpClient httpClient      = null;
                try {
                    httpClient      = new DefaultHttpClient();
                    httpResponse    = httpClient.execute(httpPost);
                    int code        = httpResponse.getStatusLine().getStatusCode();
                    // Any non-200 status is passed on as the error code itself, so a 500 reaches
                    // registeFailed as 500.
                    if (code != HttpStatus.SC_OK) {
                        onFailed(code);
                    }
                    else {
                        byte [] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
                        // A 200 with an empty body is still a failure, and its code is read from
                        // the response by HttpProtocol.getResponseErrorCode.
                        if (responseByte.length == 0) {
                            int errorcode = HttpProtocol.getResponseErrorCode(httpResponse);
                            onFailed(errorcode);
                        }
                        else {
                            String     responseStr = new String(responseByte, 0, responseByte.length);
                            // The body must hold uid, token and expired; if any is missing or the
                            // text is not a JSON object, JSONException is thrown and reported
                            // below as 1006.
                            JSONObject responseObject = new JSONObject(responseStr);
                            
                            Authority info = new Authority();
                            info.setUid(responseObject.getString("uid"));
                            info.setToken(responseObject.getString("token"));
                            info.setExpired(responseObject.getLong("expired"));
                            onSuccess(info);
                        }
                    }
                } catch (ClientProtocolException e) {
                    // ClientProtocolException is a subclass of IOException, so it must be caught
                    // first to report 1003 rather than the 1002 used for other I/O failures.
                    onFailed(1003);
                }
                catch (IOException e) {
                    onFailed(1002);
                } 
                catch (JSONException e) {
                    onFailed(1006);
                }
            }
        };
        thread.start();
    }
    
    
    /**
     * Set once by a constructor, and _handler stays null when no Looper was given, which selects
     * direct listener calls.
     */
    protected RegisterListener  _listener = null;
    Handler                     _handler  = null;
}
