/*
 * Fetches one action by id with an HTTP GET on a new background thread, parses the JSON body
 * through FM1041ActionHolder and reports the result to an IFM1041ActionInformationGetView. With
 * the Looper constructor, results are posted to a Handler on that looper, so the view's callbacks
 * run on the looper's thread. With the one-argument constructor the handler stays null and the
 * callbacks run on the worker thread. A failure reports the HTTP status when it is not 200, the
 * code from HttpProtocol.getResponseErrorCode when the body is empty, or a fixed code chosen by
 * the exception type.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FM1041ActionInformationGetHandler {

  protected IFM1041ActionInformationGetView _view;
  /**
   * The single %s receives actionId after HttpProtocol.SERVICE_HOST, so the id "42" requests
   * SERVICE_HOST + "/action/42".
   */
  final static String WXLH_FM1041_ACTION_URL = "/action/%s";
  /**
   * Stays null unless a Looper was given, and every result path tests this to choose between
   * posting a message and calling the view directly.
   */
  protected Handler handler = null;
  
  public FM1041ActionInformationGetHandler(IFM1041ActionInformationGetView view){
    this._view = view;
  }
  
  public FM1041ActionInformationGetHandler(IFM1041ActionInformationGetView view,Looper looper){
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
            _view.getFM1041ActionInformationSuccess((FM1041Action)msg.obj);
          break;
        case FAILED:
          if (_view != null)
            _view.getFM1041ActionInformationFailed(msg.arg1);
          break;
        }
        return true;
      }
    });
  }
  /**
   * Values of msg.what: a SUCCESS message carries the FM1041Action in msg.obj, and a FAILED
   * message carries the error code in msg.arg1.
   */
  final static int SUCCESS = 0;
  final static int FAILED = 1;

  /**
   * Returns at once. Each call starts its own thread and its own DefaultHttpClient, so results
   * from overlapping calls can arrive in any order.
   */
  public void getFM1041ActionInformation(final String actionId){
    Thread thread = new Thread(){
      @Override
      public void run() {
        String url = String.format(
            Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_ACTION_URL, actionId);
        HttpGet getRequest = new HttpGet(url);
        getRequest.setHeader("Accept", "application/json");
        getRequest.setHeader("Content-Type", "application/json;charset=utf-8");
        try{
          HttpClient httpclient = new DefaultHttpClient();
          HttpResponse getResponse = httpclient.execute(getRequest);
          int responseCode = getResponse.getStatusLine().getStatusCode();
          if (responseCode != 200) {
            if (handler != null) {
              Message msg = new Message();
              msg.what = FAILED;
              msg.arg1 = responseCode;
              handler.sendMessage(msg);
            } else if (_view != null)
              _view.getFM1041ActionInformationFailed(responseCode);
          } else {
            // The whole response body is buffered in memory before it is checked.
            byte[] data = EntityUtils.toByteArray(getResponse.getEntity());
            // A 200 status with an empty body is still treated as a failure, and the code comes
            // from the response instead of the status.
            if (data.length == 0) {
              int errorCode = HttpProtocol.getResponseErrorCode(getResponse);
              if (handler != null) {
                Message msg = new Message();
                msg.what = FAILED;
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
              } else if (_view != null)
                _view.getFM1041ActionInformationFailed(errorCode);
            }else{
              // This String constructor decodes with the platform default charset.
              String result = new String(data, 0 ,data.length);
              // A body that is not a JSON object throws a JSONException here and is reported as
              // 1006. Field-level errors inside paserFm1041Action never reach this catch.
              JSONObject jsonObject = new JSONObject(result);
              FM1041Action action = FM1041ActionHolder.paserFm1041Action(jsonObject);
              if (handler != null) {
                Message msg = new Message();
                msg.what = SUCCESS;
                msg.obj = action;
                handler.sendMessage(msg);
              } else if (_view != null)
                _view.getFM1041ActionInformationSuccess(action);
            }
          }
        } catch (ClientProtocolException e) {
          // ClientProtocolException is a subclass of IOException, so this catch must come before
          // the IOException one to be reachable.
          if (handler != null){
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1003;
            handler.sendMessage(msg);
          }else
            _view.getFM1041ActionInformationFailed(1003);
        } catch (IOException e) {
          if (handler != null) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1002;
            handler.sendMessage(msg);
          } else
            _view.getFM1041ActionInformationFailed(1002);
        } catch (JSONException e) {
          if (handler != null){
            Message msg = new Message();
            msg.what = FAILED;
            msg.arg1 = 1006;
            handler.sendMessage(msg);
          }else
            _view.getFM1041ActionInformationFailed(1006);
        }
      }
    };
    thread.start();
  }
}
