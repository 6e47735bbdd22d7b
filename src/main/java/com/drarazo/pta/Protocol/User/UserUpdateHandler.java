/*
 * Sends a single user-field update as an HTTP PUT with the field type and URL-encoded value in the
 * query string, on a background thread. The updateType field is shared state: updateUser sets it
 * before starting the thread and the Handler callback reads it when reporting, so with overlapping
 * calls on one instance the Handler reports the most recent type, while direct callbacks use the
 * type captured by each call. Success needs status 200 and a body that parses to the integer 0.
 */
package com.drarazo.pta.Protocol.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserUpdateHandler
{
	/**
	 * These message codes are 1 and 2 and are used only inside this class's own Handler.
	 */
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	protected Handler handler  = null;
	
	protected IUserUpdateView _view;
	/**
	 * Read by the Handler callback instead of a message field, so it reflects the latest
	 * updateUser call.
	 */
	protected int  updateType ;
	
	public UserUpdateHandler(IUserUpdateView view)
	{
		this._view = view;
	}
	
	public UserUpdateHandler(IUserUpdateView view,Looper mainLooper)
	{
		this._view = view;
		handler = new Handler(mainLooper, new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS://更新|加载 成功
					if(UserUpdateHandler.this._view != null)
						UserUpdateHandler.this._view.updateUserSuccess(UserUpdateHandler.this.updateType);	
					break;
				case FAILED://更新|加载 失败
					if(UserUpdateHandler.this._view != null)
						UserUpdateHandler.this._view.updateUserFailed(UserUpdateHandler.this.updateType,msg.arg1); 
					break;
				default:
					break;
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Placeholders are the uid, the numeric field type and the already URL-encoded value, in that
	 * order.
	 */
	static final String USER_UPDATE_URI   = "/user/%s/information?type=%d&value=%s";   
    static final public int USER_PHONE 	  = 1;      //更新  手机
    static final public int USER_NAME     = 2;      //更新  姓名
    static final public int USER_LABEL    = 3;      //更新  签名
    static final public int USER_STATUS   = 4;      //更新  状态
    static final public int USER_CAR      = 5;      //更新  车牌
    static final public int USER_EMAIL    = 6;      //更新  邮箱
    static final public int USER_SEX      = 7;      //更新  性别
    
    static final public int USER_SEX_UN_KNOEW = 0 ;//未知 
    static final public int USER_SEX_MALE  	  = 1 ;//男 
    static final public int USER_SEX_FMALE 	  = 2 ;//女  

	public void updateUser(final String uid,final int type,final String value)
	{
		// Assigned on the caller's thread before the worker starts, so the Handler can read it
		// when the result arrives.
		updateType = type;
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				// If UTF-8 encoding is reported unsupported, the raw value is sent; otherwise
				// URLEncoder turns "a b&c" into "a+b%26c".
				String encodedValue = value;
				try {
					encodedValue =  URLEncoder.encode(value,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST+USER_UPDATE_URI, uid,type, encodedValue);
				HttpPut httpPut = new HttpPut(uri);
				//设置本次连接的参数 
		   		httpPut.setHeader("Accept", "application/json");
		   		httpPut.setHeader("Content-Type", "application/json;charset=utf-8");
		   		 
			   	try
		   		{
					DefaultHttpClient httpClient = new DefaultHttpClient();
			   		// A new client is created for every call.
			   		HttpResponse httpResponse = httpClient.execute(httpPut);  //开始连接
						
					StatusLine statusCode = httpResponse.getStatusLine();
		    		int resultStatusCode = statusCode.getStatusCode();
		        	if(resultStatusCode != 200)//通讯结束 通讯失败
					{
		        		if(UserUpdateHandler.this.handler != null)
						{
		        			Message msg = new Message();
		        			msg.what = FAILED;
		        			msg.arg1 = resultStatusCode;
		        			UserUpdateHandler.this.handler.sendMessage(msg);
		        		}
		        		else
		        			UserUpdateHandler.this._view.updateUserFailed(type, resultStatusCode);
					}
		        	else//通讯结束 通讯成功
		        	{
		        		// The body is decoded with the platform default charset and must be
		        		// exactly an integer; "0" means success, "5" gives a failure whose code
		        		// comes from HttpProtocol.getResponseErrorCode, and text such as " 0" or
		        		// "ok" throws NumberFormatException, which becomes error 1003.
		        		byte[]  data = EntityUtils.toByteArray(httpResponse.getEntity());
			    		String reg = new String(data, 0, data.length);
			    		int result = Integer.parseInt(reg);
			    		if(UserUpdateHandler.this.handler != null)
						{
			    			Message msg = new Message();
			    			if(result == 0)
			    			{
			    				msg.what = SUCCESS;
			    			}
			    			else
			    			{
			    				msg.what = FAILED;
			    				msg.arg1 = HttpProtocol.getResponseErrorCode(httpResponse);
			    			}
			    			UserUpdateHandler.this.handler.sendMessage(msg);
			    		}
			    		else
			    		{
			    			if(result == 0)
			    				UserUpdateHandler.this._view.updateUserSuccess(type);
			    			else
			    				UserUpdateHandler.this._view.updateUserFailed(type, HttpProtocol.getResponseErrorCode(httpResponse));
			    		}
		        	}
				} catch (ClientProtocolException | NumberFormatException e) {
					if(UserUpdateHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						UserUpdateHandler.this.handler.sendMessage(msg);
					}
					else
						UserUpdateHandler.this._view.updateUserFailed(type, 1003);
				}catch (IOException e) {
					if(UserUpdateHandler.this.handler != null)
					{
						Message msg =  new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						UserUpdateHandler.this.handler.sendMessage(msg);
					}
					else
						UserUpdateHandler.this._view.updateUserFailed(type, 1002); 
				}
			}
		};
		thread.start();
	}

	
}
