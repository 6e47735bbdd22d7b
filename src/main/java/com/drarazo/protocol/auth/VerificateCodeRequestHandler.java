/*
 * Asks the auth host to send a verification code to a phone number or email address, using a GET
 * on a background thread with the value and its type in the query string. The response body is
 * read as a plain integer: 1 is a failure, and any other number is passed to the listener as the
 * success result. Callbacks are queued to a given Looper's thread through a Handler or, with no
 * Looper, called directly from the worker thread. Both callbacks carry the type back, so one
 * listener can tell phone and email requests apart.
 */
package com.drarazo.protocol.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//phone:  0x01
//email:  0x02
public class VerificateCodeRequestHandler {

    /**
     * Filled by String.format with the encoded value and the type number.
     */
    static final String URL = "/auth/verificate/code?value=%s&type=%d";
    
    public static final int PHONE 	= 0x01;
    public static final int EMAIL 	= 0x02;
    
    public VerificateCodeRequestHandler(VerificateCodeRequestListener listener){
        _listener   = listener;
    }
    
    public VerificateCodeRequestHandler(VerificateCodeRequestListener listener, Looper looper)
    {
        _listener   = listener;
        // Messages what 0 and what 1 both carry the result or error code in arg1 and the type in
        // arg2.
        _handler    = new Handler(looper, new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0: // success
                	if (_listener != null) {
                        _listener.requestVerificationCodeSuccess(msg.arg1, msg.arg2);
                    }
                    break;

                case 1: // failed
                    if (_listener != null) {
                        _listener.requestVerificationCodeFailed(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }

    public void onSuccess(int result, int type)
    {
        if (_handler != null) {
            Message msg = new Message();
            msg.what    = 0;
            msg.arg1	= result;
            msg.arg2	= type;
            _handler.sendMessage(msg);
        }
        else {
            _listener.requestVerificationCodeSuccess(result, type);
        }
    }
    
    public void onFailed(int errorcode, int type)
    {
        if (_handler != null) {
            Message msg = new Message();
            msg.what    = 1;
            msg.arg1    = errorcode;
            msg.arg2	= type;
            _handler.sendMessage(msg);
        }
        else {
            _listener.requestVerificationCodeFailed(errorcode, type);
        }
    }
    
    public void request(final String value, final int type)
    {
        Thread thread = new Thread() {
            @Override
            public void run()
            {
                String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + URL, Uri.encode(value), type);
                HttpGet httpGet      	= new HttpGet(uri);
                
                HttpResponse      httpResponse    = null;
                DefaultHttpClient httpClient      = null;
                try {
                	httpClient      = new DefaultHttpClient();
                    httpResponse    = httpClient.execute(httpGet);
                    int code        = httpResponse.getStatusLine().getStatusCode();
                    if (code != HttpStatus.SC_OK) {
                        onFailed(code, type);
                    }
                    else {
                        byte [] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
                        // The body is trimmed and must parse as an integer; otherwise
                        // NumberFormatException leads to 1003 below.
                        String responseStr = new String(responseByte, 0, responseByte.length);
                        int result = Integer.parseInt(responseStr.trim());
                        // A body of 1 means the request was refused, and the error code comes from
                        // the response via HttpProtocol.getResponseErrorCode.
                        if(result == 1){
                        	int errorcode = HttpProtocol.getResponseErrorCode(httpResponse);
                            onFailed(errorcode, type);
                        } else {
                        	onSuccess(result, type);
                        }
                    }
                    
                } catch (ClientProtocolException | NumberFormatException e) {
                    // Non-numeric bodies share 1003 with protocol errors, while other I/O failures
                    // give 1002.
                    onFailed(1003, type);
                }
                catch (IOException e) {
                    onFailed(1002, type);
                }
            }
        };
        thread.start();
    }
    
    
    protected VerificateCodeRequestListener  _listener = null;
    protected Handler           _handler  = null;
}
