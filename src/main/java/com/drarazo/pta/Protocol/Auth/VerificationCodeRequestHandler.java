/*
 * Asks the service to send a verification code to a phone number or email address with a GET. The
 * path holds the encoded value and the type, PHONE or EMAIL. The request runs on its own thread.
 * Results reach an IVerificationCodeRequestView through a Handler on the Looper given to the
 * constructor, or directly from the worker thread. Every callback carries the request type as its
 * second argument, so one view can serve both kinds. The first argument is the success value or
 * the failure code.
 */
package com.drarazo.pta.Protocol.Auth;

import android.net.Uri;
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

public class VerificationCodeRequestHandler {
	//验证码请求URI,值,类型
	final static String AUTH_REQUEST_VERIFICATION_URI="/auth/verificate/%s/%d/code";
	//电话类型
	final public static int PHONE =1;	
	//邮件类型
	final public static int EMAIL =2;	
	//请求验证码成功
	final static int SUCCESS=0;
	//请求验证码失败
	final static int FAILED=1;
	protected IVerificationCodeRequestView _view = null;
	/**
	 * Null unless a Looper was given; request uses it to choose between posting a Message and
	 * calling the view directly.
	 */
	Handler handler = null;
	public VerificationCodeRequestHandler(IVerificationCodeRequestView view){
		this._view=view;
	}
	public VerificationCodeRequestHandler(IVerificationCodeRequestView view,Looper looper){
		this._view= view;
		// For both outcomes, arg1 holds the success value or the failure code and arg2 holds the
		// type.
		handler = new Handler(looper,new Handler.Callback() {		 
			@Override
			public boolean handleMessage(Message msg) {				
				switch (msg.what) {
				case SUCCESS:
					if(_view!=null)
						_view.requestVerificationCodeSuccess(msg.arg1,msg.arg2);
					break;
				case FAILED:
					if(_view!=null)
						_view.requestVerificationCodeFailed(msg.arg1,msg.arg2);
					break;							
				}
				return true;
			}			
		});
	}	
	public void request(final String value,final int type){		
		Thread t =new Thread(){
			public void run() {				 
				String uri = String.format(Locale.CHINA,HttpProtocol.SERVICE_HOST+AUTH_REQUEST_VERIFICATION_URI,Uri.encode(value),type);;			
				HttpGet httpGet = new HttpGet(uri);				
				HttpResponse response = null;				
				try {					
					DefaultHttpClient client = new DefaultHttpClient();															
					response = client.execute(httpGet);
					int statusCode = response.getStatusLine().getStatusCode();
					// A non-200 status becomes the failure code, still paired with the type.
					if (statusCode != HttpStatus.SC_OK) {
						if(handler!=null){
							Message msg = new Message();
							msg.what=FAILED;
							msg.arg1=statusCode;
							msg.arg2=type;
							handler.sendMessage(msg);
						}
						else
							_view.requestVerificationCodeFailed(statusCode,type);
						return;
					}else{
						byte[] data= EntityUtils.toByteArray(response.getEntity());
						String str = new String(data, 0, data.length).trim();
						// The 200 body is an integer. Only 1 means failure, with the code from the
						// response. Any other value, including 0, counts as success and reaches
						// the view as its first argument. A body that is not an integer is a failure.
						int code;
						try {
							code =Integer.parseInt(str);
						} catch (NumberFormatException e) {
							code = 1;
						}
						if(handler!=null){							
							Message msg = new Message();
							if(code==1){
								msg.what=FAILED;
								msg.arg1=HttpProtocol.getResponseErrorCode(response);
							}
							else{
								msg.what=SUCCESS;
								msg.arg1=code;								
							}
							// The type is set for both branches so the callback can pass it on
							// unchanged.
							msg.arg2=type;
							handler.sendMessage(msg);							
						}
						else{
							if(code==1)
								_view.requestVerificationCodeFailed(HttpProtocol.getResponseErrorCode(response), type);
							else
								_view.requestVerificationCodeSuccess(code,type);
						}
						return;
					}					
				} catch (ClientProtocolException e) {
					// This catch must precede IOException, its superclass. It reports 1003 along
					// with the type.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=FAILED;
						msg.arg1=1003;
						msg.arg2=type;
						handler.sendMessage(msg);
					}
					else
						_view.requestVerificationCodeFailed(1003,type);
					return;
				}catch (IOException e) {
					// Connection and read failures report 1002 along with the type.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=FAILED;
						msg.arg1=1002;
						msg.arg2=type;
						handler.sendMessage(msg);
					}
					else
						_view.requestVerificationCodeFailed(1002,type);
					return;
				}
			}
		};		
		t.start();		
	}	
}
