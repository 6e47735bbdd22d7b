/*
 * Sends a password-reset request as a JSON POST on a new background thread and reports the result
 * to an IPasswordResetView. With the Looper constructor, results are posted as Messages to a
 * Handler on that Looper, and its callback calls the view there. Otherwise the view is called
 * directly from the worker thread. The path carries the encoded uid and the reset type. The body
 * carries the code or old password as "helper" and the new password as "pwd". A non-200 status, a
 * nonzero or non-integer body, or a request exception each end in one resetPasswordFailed call
 * with a numeric code.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetHandler {
	//重置密码请求URI,uid,type
	final static String AUTH_PASSWORD_RESET_URI="/auth/%s/password/%d";
	//使用验证码重置密码
	public final static int PASSWORD_RESET_BY_VERIFICATION_CODE =1;
	//使用旧密码重置密码
	public final static int PASSWORD_RESEt_BY_OLDPASSWORD =2;
	//重置密码成功
	final static int PASSWORD_RESET_SUCCESS=1;
	//重置密码失败
	final static int PASSWORD_RESET_FAILED=2;
	/**
	 * Receives the outcome. The direct-call path dereferences it without a null check, so it must
	 * be non-null when handler is null.
	 */
	protected IPasswordResetView _view = null;
	/**
	 * Stays null with the one-argument constructor; resetPassword checks it to choose between
	 * posting a Message and calling the view directly.
	 */
	protected Handler handler = null;
	public PasswordResetHandler(IPasswordResetView view){		
		_view = view;
	}
	public PasswordResetHandler(IPasswordResetView view, Looper looper){		
		this._view = view;
		// This callback runs on the given Looper's thread. msg.what selects success or failure,
		// and arg1 carries the failure code.
		handler = new Handler(looper,new Handler.Callback() {		 
			@Override
			public boolean handleMessage(Message msg) {				
				switch (msg.what) {
				case PASSWORD_RESET_SUCCESS:
					if(_view!=null)
						_view.resetPasswordSuccess();
					break;
				case PASSWORD_RESET_FAILED:
					if(_view!=null)
						_view.resetPasswordFailed(msg.arg1);
					break;							
				}
				// Returning true tells Handler the message was consumed.
				return true;
			}
			
		});
	}	
	//uid，重置类型（验证码或旧密码),验证码或旧密码,新密码
	public void resetPassword(final String uid,final int type,final String old,final String pwd){		
		// resetPassword returns at once. The request, parsing and callback all run on this thread,
		// and each call starts its own thread.
		Thread t =new Thread(){
			public void run() {	
				// Locale.CHINA fixes how %d renders type, and uid is percent-encoded. For
				// example, uid "abc" with type 1 gives SERVICE_HOST + "/auth/abc/password/1".
				String uri =String.format(Locale.CHINA,HttpProtocol.SERVICE_HOST+AUTH_PASSWORD_RESET_URI,Uri.encode(uid),type);//根据重置类型，决定使用的URI
				ByteArrayEntity arrayEntity = null;
				HttpPost httpPost = new HttpPost(uri);				
				try {					
			        JSONObject object = new JSONObject();
			        // old is sent under the same key for both reset types, so only the type in the
			        // path tells a verification code from an old password.
			        object.put("helper", old);
			        object.put("pwd", pwd);					
					byte[] bytes = object.toString().getBytes();	
					arrayEntity = new ByteArrayEntity(bytes);				
				} catch (JSONException e) {
					// If the body cannot be built, failure 1005 is reported and no network call is
					// made.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=PASSWORD_RESET_FAILED;
						msg.arg1=1005;
						handler.sendMessage(msg);
					}
					else
						_view.resetPasswordFailed(1005);					
					return;
				} 
				httpPost.setEntity(arrayEntity);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type" , "application/json;charset=utf-8");
				HttpResponse response = null;				
				try {					
					DefaultHttpClient client = new DefaultHttpClient();															
					response = client.execute(httpPost);
					int statusCode = response.getStatusLine().getStatusCode();
					// A non-200 status becomes the failure code itself; for example, a 404 reaches
					// resetPasswordFailed(404).
					if (statusCode != HttpStatus.SC_OK) {//重置密码出现网络错误
						if(handler!=null){
							Message msg = new Message();
							msg.what=PASSWORD_RESET_FAILED;
							msg.arg1=statusCode;
							handler.sendMessage(msg);
						}
						else
							_view.resetPasswordFailed(statusCode);						
						return;
					}else{
						byte[] data= EntityUtils.toByteArray(response.getEntity());
						String str = new String(data, 0, data.length);
						// A 200 body is read as a plain integer. 0 means success; any other value,
						// or a body that is not an integer, reports the code from
						// getResponseErrorCode, not the body value.
						int code;
						try {
							code=Integer.parseInt(str.trim());
						} catch (NumberFormatException e) {
							// -1 is only a nonzero marker, so a non-integer body takes the failure
							// branch below.
							code=-1;
						}
						if(handler!=null){							
							Message msg = new Message();
							if(code==0)
								msg.what=PASSWORD_RESET_SUCCESS;
							else{
								msg.what=PASSWORD_RESET_FAILED;
								// The reported code is derived from the response; for example,
								// body "3" reports getResponseErrorCode(response), not 3.
								msg.arg1=HttpProtocol.getResponseErrorCode(response);
							}
							handler.sendMessage(msg);
						}
						else{
							if(code==0)							
								_view.resetPasswordSuccess();
							else
								_view.resetPasswordFailed(HttpProtocol.getResponseErrorCode(response));
						}						
						return;
					}					
				} catch (ClientProtocolException e) {
					// ClientProtocolException extends IOException, so its catch must come first.
					// It reports 1003, and the exception text in msg.obj is not read by the
					// callback.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=PASSWORD_RESET_FAILED;
						msg.arg1=1003;
						msg.obj=e.getMessage();
						handler.sendMessage(msg);
					}
					else					
						_view.resetPasswordFailed(1003);
					return;
				}catch (IOException e) {
					// Other I/O failures, such as a refused connection or a read error, report
					// 1002.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=PASSWORD_RESET_FAILED;
						msg.arg1=1002;
						msg.obj=e.getMessage();
						handler.sendMessage(msg);
					}
					else
						_view.resetPasswordFailed(1002);					
					return;
				}
			}
		};		
		t.start();		
	}
}
