/*
 * Registers an account by POSTing uid, phone, password, nick and email as JSON on a background
 * thread. On success the reply becomes an Authority handed to an IRegisterView. The two-argument
 * constructor routes results through a Handler on the given Looper; the one-argument form calls
 * the view from the worker thread. A 200 reply with a body is parsed for uid, token and expired.
 * An empty 200 body, a non-200 status, a network exception or malformed reply JSON becomes a
 * registeFailed code.
 */
package com.drarazo.pta.Protocol.Auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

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
	//注册请求URI
	final static String AUTH_REGISTE_URI="/auth/registe";
	//注册成功
	final static int REGISTER_SUCCESS=1;
	//注册失败
	final static int REGISTER_FAILED=2;
	protected IRegisterView _view = null;
	/**
	 * Package-private and null unless a Looper was given; registe uses it to choose between
	 * Message delivery and a direct view call.
	 */
	Handler handler = null;
	public RegisterHandler(IRegisterView view){		
		this._view=view;
	}
	public RegisterHandler(IRegisterView view, Looper looper){
		this._view = view;
		// A success message carries the Authority in msg.obj, and the callback casts it back. A
		// failure message carries the code in arg1.
		handler = new Handler(looper,new Handler.Callback() {		 
			@Override
			public boolean handleMessage(Message msg) {				
				switch (msg.what) {
				case REGISTER_SUCCESS:
					if(_view!=null)
						_view.registeSuccess((Authority) msg.obj);
					break;
				case REGISTER_FAILED:
					if(_view!=null)
						_view.registeFailed(msg.arg1);
					break;							
				}
				return true;
			}
			
		});
	}
	//uid,phone,password,nick,email
	public void registe(final String uid,final String phone,final String password,final String nick,final String email){		
		// Each call spawns a thread, so registe returns before the server has answered.
		Thread t =new Thread(){
			public void run() {				
				HttpPost httpPost = new HttpPost(HttpProtocol.SERVICE_HOST+AUTH_REGISTE_URI);				
				ByteArrayEntity arrayEntity = null;
				try {
			        JSONObject object = new JSONObject();
			        object.put("uid", uid);
			        object.put("phone", phone);
			        object.put("password", password);
			        object.put("nick", nick);
			        object.put("email", email);			        
					byte[] bytes = object.toString().getBytes();	
					arrayEntity = new ByteArrayEntity(bytes);					
				} catch (JSONException e) {
					// Building the request body failed; a failure is reported and the method
					// returns before any network call.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=REGISTER_FAILED;
						msg.arg1=1006;
						handler.sendMessage(msg);
					}
					else
						_view.registeFailed(1005);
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
					//注册出现网络错误
					if (statusCode != HttpStatus.SC_OK) {
						// A non-200 status is reported as the failure code itself.
						if(handler!=null){
							Message msg = new Message();
							msg.what=REGISTER_FAILED;
							msg.arg1=statusCode;
							handler.sendMessage(msg);
						}
						else							
							if(_view!=null)
								_view.registeFailed(statusCode);
						return;
					}else{						
						// The whole body is read into memory. An empty body at status 200 still
						// counts as failure, with the code from HttpProtocol.getResponseErrorCode.
						byte[] data= EntityUtils.toByteArray(response.getEntity());
						//服务器没有返回需要的数据
						if(data.length == 0){
							final int code =HttpProtocol.getResponseErrorCode(response);
							if(handler!=null){
								Message msg = new Message();
								msg.what=REGISTER_FAILED;
								msg.arg1=code;
								handler.sendMessage(msg);
							}
							else
								_view.registeFailed(code);
						}else{
							String str = new String(data, 0, data.length);
							// A body that is not a JSON object, or that lacks uid, token or a
							// long-convertible expired, throws JSONException and lands in the 1006
							// branch. No partly filled Authority reaches the view.
							JSONObject dataObject= new JSONObject(str);
							final Authority authority = new Authority();
							authority.setUid(dataObject.getString("uid"));
							authority.setToken(dataObject.getString("token"));
							authority.setExpired(dataObject.getLong("expired"));	
							if(handler!=null){								
								Message msg = new Message();
								msg.what=REGISTER_SUCCESS;
								// The Authority travels in obj because arg1 and arg2 only hold
								// ints.
								msg.obj=authority;
								handler.sendMessage(msg);								
							}
							else{
								_view.registeSuccess(authority);
							}
						}							
					}					
				} catch (ClientProtocolException e) {
					// This catch precedes the IOException one because ClientProtocolException is
					// its subclass. It reports 1003.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=REGISTER_FAILED;
						msg.arg1=1003;
						handler.sendMessage(msg);
					}
					else
						_view.registeFailed(1003);					
				} catch (IOException e) {					
					// Connection and read failures report 1002.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=REGISTER_FAILED;
						msg.arg1=1002;
						handler.sendMessage(msg);
					}
					else
						_view.registeFailed(1002);
				} catch (JSONException e) {					
					// Reply JSON that cannot be parsed reports 1006 on both delivery paths.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=REGISTER_FAILED;
						msg.arg1=1006;
						handler.sendMessage(msg);
					}
					else
						_view.registeFailed(1006);
				}
			}
		};		
		t.start();		
	}
}
