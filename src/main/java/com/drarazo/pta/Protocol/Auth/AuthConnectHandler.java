/*
 * Fetches a platform string from the "/auth/connect" endpoint on a worker thread and reports it to
 * an IAuthConnectView. If the handler was built with a Looper, results travel as Messages to a
 * Handler on that looper, so the callbacks run on the looper's thread. With the one-argument
 * constructor the handler stays null and the view is called straight from the worker thread. A
 * non-200 status is passed on as the failure code, a protocol error as 1003 and any other I/O
 * error as 1002.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AuthConnectHandler 
{
	public AuthConnectHandler( IAuthConnectView view  )
	{
		  _view =  view ;
	}

	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	protected Handler handler  ;
	
	/**
	 * Posting through this handler lets a worker thread hand its result to the looper's thread,
	 * for example the UI thread when the main looper is given.
	 */
	public AuthConnectHandler(IAuthConnectView view, Looper looper )
	{
		  _view =  view ;
		  handler = new Handler( looper, new Handler.Callback() { 
				  @Override
					public boolean handleMessage(Message msg) {
		               // SUCCESS carries the platform string in obj and FAILED carries the error
		               // code in arg1; any other what value is ignored but still consumed by
		               // returning true.
		               switch (msg.what) {    
		                    case SUCCESS:               
		                       if(_view!=null)_view.connectPlatformSuccess((String) msg.obj);
		                        break;
		                    case FAILED:
		                       if(_view!=null) _view.connectPlatformFailed( msg.arg1 );
		                       break;
		                }
		               return true;
					}
            });  
	}
	
 
	static final String AUTH_CONNECT_URI = "/auth/connect" ;
	public void connect( )  {
		Thread thread = new Thread(){
     		public void run(){ 
     		  HttpGet get = new HttpGet( HttpProtocol.SERVICE_HOST +AUTH_CONNECT_URI  ); 
     		  try {
     			    DefaultHttpClient client = new DefaultHttpClient();  
					HttpResponse response = client.execute(get);
					int ecode = response.getStatusLine().getStatusCode();
					if( ecode != HttpStatus.SC_OK )
					{
						if( handler!= null )
		          		{
		          		 	Message msg = new Message( );
		          		 	msg.what = FAILED; msg.arg1 = ecode ; 
		          		 	handler.sendMessage( msg );
		          		}
						else  _view.connectPlatformFailed(  ecode );
					}
					else
					{
					   byte[] byte3 = EntityUtils.toByteArray(response.getEntity()); 
					   // The whole body is read into memory, then decoded with the platform's
					   // default charset.
					   String platform = new String( byte3,0 ,  byte3.length  );
					   if( handler!= null )
					   {
		          		 	Message msg = new Message( );
		          		 	msg.what = SUCCESS; msg.obj = platform; 
		          		 	handler.sendMessage( msg );
		          		}
					    else _view.connectPlatformSuccess( platform );
					} 
				} catch (ClientProtocolException e) { 
					  // ClientProtocolException extends IOException, so this clause must come
					  // before the IOException one to report its own code 1003.
					  if( handler!= null )
	          		{
	          		 	Message msg = new Message( );
	          		 	msg.what = FAILED; msg.arg1 = 1003 ; 
	          		 	handler.sendMessage( msg );
	          		}
					  else   _view.connectPlatformFailed(  1003 ); 
				} catch (IOException e) { 
					 if( handler!= null )
		          		{
		          		 	Message msg = new Message( );
		          		 	msg.what = FAILED; msg.arg1 = 1002 ; 
		          		 	handler.sendMessage( msg );
		          		}
					  else   _view.connectPlatformFailed(  1002 );
				}
			}
     	} ;
     	// Each call starts its own thread and client and returns at once; the result arrives later
     	// through the view.
     	thread.start();
	} 
	
	
	
	protected IAuthConnectView _view ;
}
