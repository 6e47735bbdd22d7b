/*
 * Asks the radio host whether new private chat messages exist for an id, using a GET run on a
 * fresh background thread, and hands the raw response text to a CommonGeneralListener<String>. A
 * 200 with a non-empty body counts as success. Other statuses, an empty body or a caught exception
 * become an int error code. With a Looper, results are posted through a Handler to that Looper's
 * thread; without one, the listener, if set, is called on the worker thread.
 */
package com.drarazo.protocol.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChatMessageNewSyncHandler { 
    
    /**
     * fromId is filled by String.format with the id passed to IsNewMessageCome.
     */
    static final String URI = "/newchat/persional/hasNew?fromId=%s";
    
    public ChatMessageNewSyncHandler(CommonGeneralListener<String> listener)
    {
        _listener = listener;
    }
    
    public ChatMessageNewSyncHandler(CommonGeneralListener<String> listener, Looper looper) {
        _listener = listener;

        // The listener's code and message arguments are always 0 and an empty string here; only
        // the body or the error code varies.
        _handler = new Handler(looper, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0: 
                    if (_listener != null) {
                        _listener.onSuccess(0, "", (String) msg.obj);
                    }
                    break;

                case 1:
                    if (_listener != null) {
                        _listener.onFailed(msg.arg1,"");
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
     * With neither a handler nor a listener, the result is dropped.
     */
    protected void onSuccess(String ad) {
        if (_handler != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = ad;
            _handler.sendMessage(msg);
        } else if (_listener != null) {
            _listener.onSuccess(0, "", ad);
        }
    }
    
    protected void onFailed(int errorcode) {
        if (_handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = errorcode;
            _handler.sendMessage(msg);
        } else if (_listener != null) {
            _listener.onFailed(errorcode,"");
        }
    }

    
    public void IsNewMessageCome(final String uid) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = String.format(Locale.CHINA,
                        HttpProtocol.RadioHost + URI, uid);
                HttpGet httpGet = new HttpGet(uri);
                httpGet.setHeader("Accept", "application/json");
                httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

                HttpResponse httpResponse = null;
                DefaultHttpClient httpClient = null;
                try {
                    // Gets its client from HttpProtocol.getDefaultHttpClient rather than
                    // constructing one.
                    httpClient = HttpProtocol.getDefaultHttpClient();
                    httpResponse = httpClient.execute(httpGet);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    if (code != HttpStatus.SC_OK) {
                        onFailed(code);
                    } else {
                        byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
                        // An empty 200 body is a failure whose code comes from
                        // HttpProtocol.getResponseErrorCode.
                        if (responseByte.length == 0) {
                            int errorcode = HttpProtocol
                                    .getResponseErrorCode(httpResponse);
                            onFailed(errorcode);
                        } else {
                            // The body is passed through as text, not parsed, and is decoded with
                            // the platform default charset.
                            String responseStr = new String(responseByte, 0,
                                    responseByte.length);
                            onSuccess(responseStr);
                        }
                    }

                } catch (ClientProtocolException e) {
                    // ClientProtocolException is caught before its superclass IOException, giving
                    // 1003 instead of 1002.
                    onFailed(1003);
                } catch (IOException e) {
                    onFailed(1002);
                }
            }
        };
        thread.start();
    }

    
    /**
     * _handler stays null unless a Looper was given.
     */
    protected CommonGeneralListener<String> 	_listener 	= null;
    protected Handler           	            _handler 	= null;
}
