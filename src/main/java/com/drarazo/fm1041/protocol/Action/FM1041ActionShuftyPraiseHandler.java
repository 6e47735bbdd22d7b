/*
 * Sends a praise for a shufty as a bodiless HTTP PUT on a new background thread and reports the
 * outcome to an IFM1041ActionShuftyPraiseView. Results go through a Handler on the supplied
 * looper, or straight to the view on the worker thread when no looper was given. Success needs
 * both status 200 and a body that parses to 0. A non-200 status reports the status itself, and
 * every other failed response reports HttpProtocol.getResponseErrorCode. Transport exceptions map
 * to fixed codes.
 */
package com.drarazo.fm1041.protocol.Action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FM1041ActionShuftyPraiseHandler {
  
  protected IFM1041ActionShuftyPraiseView _view;
  /**
   * The %s receives the shufty id, so "abc" becomes SERVICE_HOST + "/action/shufty/abc/praise".
   */
  final static String WXLH_FM1041_ACTION_SHUFTY_PRAISE_URL = "/action/shufty/%s/praise";
  protected Handler handler = null;
  
  public FM1041ActionShuftyPraiseHandler(IFM1041ActionShuftyPraiseView view){
    this._view = view;
  }
  
  public FM1041ActionShuftyPraiseHandler(IFM1041ActionShuftyPraiseView view,Looper looper){
    this._view = view;
    handler = new Handler(looper, new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case SUCCESS:
          if (_view != null)
            _view.praiseFM1041ActionShuftySuccess();
          break;
        case FAILED:
          if (_view != null)
            _view.praiseFM1041ActionShuftyFailed(msg.arg1);
          break;
        }
        return true;
      }
    });
  }

  /**
   * A SUCCESS message carries no payload, and a FAILED message carries its code in msg.arg1.
   */
  final static int SUCCESS = 0;
  final static int FAILED = 1;
  
  /**
   * Returns immediately, and each call uses a fresh thread and HttpClient. Repeated calls for the
   * same id each send their own PUT.
   */
  public void praise(final String shuftyId){
    Thread thread = new Thread(){
      @Override
      public void run() {
        String url = String.format(
            Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_ACTION_SHUFTY_PRAISE_URL, shuftyId);
        // No entity is attached, so the Content-Type header describes an empty request.
        HttpPut putRequest = new HttpPut(url);
        putRequest.setHeader("Accept", "application/json");
        putRequest.setHeader("Content-Type", "application/json;charset=utf-8");
        try{
          HttpClient httpclient = new DefaultHttpClient();
          HttpResponse putResponse = httpclient.execute(putRequest);
          int responseCode = putResponse.getStatusLine().getStatusCode();
          if (responseCode != 200) {
            if (handler != null) {
              Message msg = new Message();
              msg.what = FAILED;
              msg.arg1 = responseCode;
              handler.sendMessage(msg);
            } else if (_view != null)
              _view.praiseFM1041ActionShuftyFailed(responseCode);
          } else {
            byte[] data = EntityUtils.toByteArray(putResponse.getEntity());
            // An empty 200 body counts as failure rather than as the success value 0.
            if (data.length == 0) {
              int errorCode = HttpProtocol.getResponseErrorCode(putResponse);
              if (handler != null) {
                Message msg = new Message();
                msg.what = FAILED;
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
              } else if (_view != null)
                _view.praiseFM1041ActionShuftyFailed(errorCode);
            }else{
              // The body is decoded with the platform default charset before the integer check.
              String result = new String(data, 0 ,data.length);
              // The body must be an integer, where 0 means success and any other value means
              // failure. A body that is not an integer after trimming counts as failure.
              int val;
              try {
                val = Integer.parseInt(result.trim());
              } catch (NumberFormatException e) {
                // Any value other than 0 would route to the failure branch.
                val = -1;
              }
              if (handler != null) {
                Message msg = new Message();
                if (val == 0)
                  msg.what = SUCCESS;
                else {
                  msg.what = FAILED;
                  // The reported code comes from the response via getResponseErrorCode and not
                  // from the parsed body. A body of "5" therefore reports whatever that method
                  // returns, not 5.
                  msg.arg1 = HttpProtocol.getResponseErrorCode(putResponse);
                }
                handler.sendMessage(msg);
              } else if (val == 0) {
                if (_view != null)
                  _view.praiseFM1041ActionShuftySuccess();
              } else if (_view != null)
                _view.praiseFM1041ActionShuftyFailed(HttpProtocol.getResponseErrorCode(putResponse));
            }
          }
        } catch (ClientProtocolException e) {
          // ClientProtocolException extends IOException, so it must be caught first to report 1003
          // rather than 1002.
          if (handler != null){
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1003;
            handler.sendMessage(msg);
          }else if(_view != null)
            _view.praiseFM1041ActionShuftyFailed(1003);
        } catch (IOException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1002;
            handler.sendMessage(msg);
          } else if( _view != null)
            _view.praiseFM1041ActionShuftyFailed(1002);
        }
      }
    };
    thread.start();
  }
}
