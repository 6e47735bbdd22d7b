/*
 * Binds a third-party account to a uid by POSTing the third party's uid, token, expiry and
 * extension data as JSON, on a background thread. The local uid and the type go in the query
 * string. A 200 reply with a JSON body yields an Authority, and its uid, token and expiry are
 * passed to bindSuccess as three separate values. Every other outcome calls bindFailed with a
 * code. As in the sibling handlers, a Looper given to the constructor makes results arrive through
 * a Handler on that Looper; otherwise the view is called on the worker thread.
 */
package com.drarazo.pta.Protocol.Auth;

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

public class ThirdAccountBindHandler {
	//第三方帐户绑定URI（uid,type)
	final static String AUTH_BIND_URI="/auth/third?uid=%s&type=%d";
	//绑定成功
	final static int BIND_SUCCESS=1;
	//绑定失败
	final static int BIND_FAILED=2;	
	protected IThirdAccountBindView _view = null;
	/**
	 * Null with the one-argument constructor; bind checks it to decide how results are delivered.
	 */
	protected Handler handler = null;
	public ThirdAccountBindHandler(IThirdAccountBindView view){		
		this._view= view;
	}
	public ThirdAccountBindHandler(IThirdAccountBindView view, Looper looper){
		this._view= view;
		handler = new Handler(looper,new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {				
				switch (msg.what) {
				case BIND_SUCCESS:
					if(_view!=null) {
						// obj is the Authority built in bind. It is unpacked here, so the view
						// receives plain values rather than the object.
						Authority authority = (Authority) msg.obj;
						_view.bindSuccess(authority.getUid(),authority.getToken(),authority.getExpired());						
					}
					break;
				case BIND_FAILED:
					if(_view!=null)
						_view.bindFailed(msg.arg1);
					break;							
				}
				return true;
			}			
		});
	}	
	/**
	 * info is read inside a try with a broad catch, so any exception there, including one from a
	 * null info, becomes failure 1005.
	 */
	public void bind(final String uid,final int type,final ThirdAccount info){		
		Thread t =new Thread(){
			public void run() {		
				// uid is inserted as given and type is formatted with %d under Locale.CHINA; for
				// example, uid "u1" with type 2 gives SERVICE_HOST + "/auth/third?uid=u1&type=2".
				String uri =String.format(Locale.CHINA,HttpProtocol.SERVICE_HOST+AUTH_BIND_URI,uid,type);
				HttpPost httpPost = new HttpPost(uri);				
				ByteArrayEntity arrayEntity = null;
				try {					
					JSONObject object = new JSONObject();
					object.put("uid", info.getThrid_uid());
					object.put("token", info.getToken());
					object.put("expired", info.getExpired());
					object.put("ext1", info.getThrid_extends());
					// The second extension field is sent as an empty string on every call.
					object.put("ext2", "");					
					byte[] bytes = object.toString().getBytes();	
					arrayEntity = new ByteArrayEntity(bytes);				
				} catch (Exception e) {
					if(handler!=null){						
						Message msg = new Message();
						msg.what=BIND_FAILED;
						msg.arg1=1005;
						handler.sendMessage(msg);
					}
					else
						_view.bindFailed(1005);						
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
					//绑定出现网络请求错误，请重试
					if (statusCode != HttpStatus.SC_OK) {
						// A non-200 status is passed through as the failure code.
						if(handler!=null){
							Message msg = new Message();
							msg.what=BIND_FAILED;
							msg.arg1=statusCode;
							handler.sendMessage(msg);
						}
						else							
							_view.bindFailed(statusCode);
						return;
					}else{						
						byte[] data= EntityUtils.toByteArray(response.getEntity());
						//服务器没有返回需要的数据
						if(data.length == 0){
							// An empty 200 body is a failure, with the code taken from the
							// response by HttpProtocol.
							final int code = HttpProtocol.getResponseErrorCode(response);
							if(handler!=null){
								Message msg = new Message();
								msg.what=BIND_FAILED;
								msg.arg1=code;
								handler.sendMessage(msg);
							}
							else
								_view.bindFailed(code);						
						}else{
							String str = new String(data, 0, data.length);
							// Malformed JSON, or a missing uid, token or expired, throws
							// JSONException and is reported as 1006.
							JSONObject dataObject= new JSONObject(str);
							final Authority authority = new Authority();
							authority.setUid(dataObject.getString("uid"));
							authority.setToken(dataObject.getString("token"));
							authority.setExpired(dataObject.getLong("expired"));
							if(handler!=null){								
								Message msg = new Message();
								msg.what=BIND_SUCCESS;
								msg.obj=authority;
								handler.sendMessage(msg);
							}
							else
								_view.bindSuccess(authority.getUid(),authority.getToken(),authority.getExpired());							
						}					
					}					
				} catch (ClientProtocolException e) {
					// ClientProtocolException is caught before its superclass IOException and
					// reports 1003.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=BIND_FAILED;
						msg.arg1=1003;
						handler.sendMessage(msg);
					}
					else					
						_view.bindFailed(1003);					
				}catch (IOException e) {
					// Other network or read failures report 1002.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=BIND_FAILED;
						msg.arg1=1002;
						handler.sendMessage(msg);
					}
					else
						_view.bindFailed(1002);
				} catch (JSONException e) {
					// The reply could not be parsed into an Authority, so 1006 is reported.
					if(handler!=null){						
						Message msg = new Message();
						msg.what=BIND_FAILED;
						msg.arg1=1006;
						handler.sendMessage(msg);
					}
					else
						_view.bindFailed(1006);
				}
			}
		};		
		t.start();		
	}	
	
}
