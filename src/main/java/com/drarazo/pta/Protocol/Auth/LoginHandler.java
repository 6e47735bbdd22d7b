/*
 * Logs a user in by POSTing a JSON body with the login and password to "/auth/login" on a worker
 * thread. It then turns the JSON reply into an Authority holding uid, token and expiry. Results
 * reach an ILoginView either through a Handler on the given Looper or, without one, straight from
 * the worker thread. Each failure is reported as a single code: the HTTP status when it is not
 * 200, the server's error code for an empty 200 body, 1005 if the request body cannot be built,
 * 1006 if the reply cannot be parsed, 1003 for protocol errors and 1002 for other I/O errors.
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
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler {

	protected ILoginView _view;
	public LoginHandler( ILoginView view )
	{
		 _view = view;
	}
	
	public LoginHandler( ILoginView view,Looper looper  )
	{
		  _view =  view ;
	   
		  handler = new Handler( looper, new Handler.Callback() { 
				  @Override
					public boolean handleMessage(Message msg) {
		               switch (msg.what) {    
		                    case SUCCESS:    
		                       if(_view!=null)
		                       {
		                    	   // On SUCCESS the worker puts an Authority in obj, so this cast
		                    	   // holds for the messages that login sends.
		                    	   Authority info = (Authority) msg.obj; 
		                    	   _view.loginSuccess( info.getUid(),info.getToken(), info.getExpired() );
		                       }
		                       break;
		                    case FAILED:
		                    	  if(_view!=null) _view.loginFailed( msg.arg1 );
		                       break;
		                }
		               return true;
					}
            });  
		    
	}
	

	static final int SUCCESS = 1;
	static final int FAILED = 2;
	static final String AUTH_LOGIN_URI = "/auth/login" ;
	
	/**
	 * Stays null when the one-argument constructor is used, which makes login call the view from
	 * its worker thread.
	 */
	protected Handler handler = null;
	
	public void login(final String user, final String pwd)
	{
		 	 Thread thread = new Thread(){
		 		    public void run()
		 		    {
		 		    	 	HttpPost post = new HttpPost( HttpProtocol.SERVICE_HOST + AUTH_LOGIN_URI  ); 
			   				ByteArrayEntity bentity = null ;
			   				try {
			   					// The body is {"login": user, "password": pwd}, turned into bytes
			   					// with the platform's default charset.
			   					JSONObject obj = new JSONObject();
			   					obj.put( "login", user);
			   					obj.put( "password", pwd);
			   					byte[] byte2 = obj.toString().getBytes();  
			   					bentity = new ByteArrayEntity( byte2 );
			   				} catch (JSONException e) {
			   					// Building the body failed, so no request is sent and the thread
			   					// ends after reporting 1005.
			   					if( handler!= null )
			   	          		{
			   	          		 	Message msg = new Message( );
			   	          		 	msg.what = FAILED; msg.arg1 = 1005 ;  
			   	          		 	handler.sendMessage( msg );
			   	          		 	// Without this return, the code below would also call the view
			   	          		 	// directly and report the failure twice.
			   	          		 	return;
			   	          		}
			   					_view.loginFailed( 1005 );
			   					return ;
			   				}
			   				post.setEntity( bentity );
			   				post.setHeader("Accept", "application/json");
			   				post.setHeader("Content-Type", "application/json;charset=utf-8" ); 
			   				try {  
			   					DefaultHttpClient  httpclient = new DefaultHttpClient();
								// A new cookie store on each call means any cookies the server
								// sets are kept only for this one request.
								CookieStore cookieStore = new BasicCookieStore();
								HttpContext httpContext = new BasicHttpContext();
								httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			   					HttpResponse response = httpclient.execute(post,httpContext);
			   					int ecode  =   response.getStatusLine().getStatusCode();
			   					if( ecode!= HttpStatus.SC_OK )
			   					{ 
			   						if( handler!= null )
			   		          		{
			   		          		 	Message msg = new Message( );
			   		          		 	msg.what = FAILED; msg.arg1 = ecode ;  
			   		          		 	handler.sendMessage( msg );
			   		          		}
			   						  else _view.loginFailed( ecode );
			   					 }
			   					 else
			   					 {
			   						 byte[] byte2 = EntityUtils.toByteArray(response.getEntity()); 
			   						 // An empty 200 body carries no credentials, so the failure
			   						 // code is taken from HttpProtocol.getResponseErrorCode
			   						 // instead.
			   						 if( byte2.length == 0 )
			   						 {
			   							 int code = HttpProtocol.getResponseErrorCode(response);
			   							 if( handler!= null )
					   		          		{
					   		          		 	Message msg = new Message( );
					   		          		 	msg.what = FAILED; msg.arg1 = code;  
					   		          		 	handler.sendMessage( msg );
					   		          		}
			   							 else  _view.loginFailed(  code );
			   						 }
			   						 else
			   						 {
			   						 		String json = new String( byte2,0 ,  byte2.length  );
				   							// Malformed JSON, or a missing "uid", "token" or
				   							// "expired" key, throws JSONException, which is
				   							// handled below as code 1006.
				   							JSONObject  jsonobj = new JSONObject( json );
				   							Authority info = new Authority();
				   							info.setUid( jsonobj.getString("uid") );
				   							info.setToken( jsonobj.getString("token") );
				   							info.setExpired(jsonobj.getLong("expired"));
				   							
				   							if( handler!= null )
					   		          		{
					   		          		 	Message msg = new Message( );
					   		          		 	msg.what = SUCCESS; msg.obj = info ;  
					   		          		 	handler.sendMessage( msg );
					   		          		}
				   							 else _view.loginSuccess( info.getUid(),info.getToken(), info.getExpired()) ; 
			   						 }
			   					 }
			   				} catch (ClientProtocolException e) { 
			   					if( handler!= null )
			          		{
			          		 	Message msg = new Message( );
			          		 	msg.what = FAILED; msg.arg1 = 1003 ;  
			          		 	handler.sendMessage( msg );
			          		}
			   					  else _view.loginFailed( 1003 );
			   				} catch (IOException e) { 
			   					if( handler!= null )
				          		{
				          		 	Message msg = new Message( );
				          		 	msg.what = FAILED; msg.arg1 = 1002 ;  
				          		 	handler.sendMessage( msg );
				          		}
			   						 else _view.loginFailed( 1002 );
			   				} catch (JSONException e) {
			   					 // This clause covers only parsing of the reply; a JSONException
			   					 // while building the request was already handled above with 1005.
			   					 if( handler!= null )
					          		{
					          		 	Message msg = new Message( );
					          		 	msg.what = FAILED; msg.arg1 = 1006 ;  
					          		 	handler.sendMessage( msg );
					          		}
			   						  else _view.loginFailed( 1006 );
			   				}
		 		    	}
			    };
			    thread.start();
	}
}
