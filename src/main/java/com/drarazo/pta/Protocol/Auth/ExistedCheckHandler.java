/*
 * Asks the server whether a value (phone, email or group, per the type constants) already exists,
 * running the request on a worker thread and reporting to an IExistedCheckView. The value is
 * URL-encoded as UTF-8 and sent as a query parameter together with the type. A 200 reply with an
 * integer body gives checkSuccess with that integer. A non-200 status, a non-integer body or a
 * transport error gives checkFailed. Each callback gets the type back as its second argument, and
 * delivery goes through a Looper-bound Handler when one was given, otherwise straight from the
 * worker thread.
 */
package com.drarazo.pta.Protocol.Auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ExistedCheckHandler 
{
	public static final int PHONE_CHECK_EXISTED = 1;
	public static final int EMAIL_CHECK_EXISTED = 2;
	public static final int GROUP_CHECK_EXISTED = 3;
	/**
	 * CHECK_SUCCESS shares the value 3 with GROUP_CHECK_EXISTED without clashing, since one
	 * travels in msg.what and the other in arg2.
	 */
	static final int CHECK_SUCCESS = 3;
	static final int CHECK_FAILED  = 4;
	
	protected IExistedCheckView _view;
	public ExistedCheckHandler(  IExistedCheckView view )
	{  _view = view; }

	Handler handler = null;
	public ExistedCheckHandler(  IExistedCheckView view, Looper looper  )
	{ 
		_view =  view;
		
		handler = new Handler( looper, new Handler.Callback() { 
				  @Override
					public boolean handleMessage(Message msg) {
		               switch (msg.what) {    
		                    case CHECK_SUCCESS: 
		                    	if(_view!=null) _view.checkSuccess( msg.arg1,msg.arg2 );
		                        break;
		                    case CHECK_FAILED: 
		                    	if(_view!=null)   _view.checkFailed( msg.arg1,msg.arg2 );
		                       break;
		                }
		               return true;
					}
          });  
	}
	
    /**
     * @param value
     * @param type
     * {@link PHONE_CHECK_EXISTED},{@link EMAIL_CHECK_EXISTED},{@link GROUP_CHECK_EXISTED}
     */
	static final String AUTH_CHECK_URI = "/auth/check?value=%s&type=%d";
	public void check( final String value,final int type  )
	{
		 Thread thread = new Thread( )
		 {
			public void run()
			{
				 // If encoding fails, the thread ends without any callback. UTF-8 is a charset
				 // every Java platform must support, so this path is not expected to run.
				 String field = null;
				 try {
					field = URLEncoder.encode(value,"UTF-8");
				} catch (UnsupportedEncodingException e1) {  
					return ;
				}
		         // Example: value "a b@c" with type 1 becomes "...?value=a+b%40c&type=1", since
		         // URLEncoder turns spaces into '+'.
		         String uri = String.format( Locale.CHINA, HttpProtocol.SERVICE_HOST  +  AUTH_CHECK_URI, field,type );
			     HttpGet get = new HttpGet(  uri  ); 
			     try{ 
			    	    DefaultHttpClient client = new DefaultHttpClient();   
						HttpResponse response = client.execute( get );
						int ecode = response.getStatusLine().getStatusCode();
						if( ecode!= HttpStatus.SC_OK )
						{
							if( handler!= null )
			          		{
			          		 	Message msg = new Message( );
			          		 	msg.what = CHECK_FAILED; msg.arg1 = ecode ; msg.arg2 = type;
			          		 	handler.sendMessage( msg );
			          		}
							else  _view.checkFailed(  ecode,type );
						}
						else
						{
						   byte[] byte3 = EntityUtils.toByteArray(response.getEntity()); 
						   String resp = new String( byte3,0 ,  byte3.length  );
						   // -1 is the sentinel for a body that is not an integer, and it turns a
						   // 200 reply into a failure.
						   int rs =  -1;
						   try{ 
							   rs = Integer.parseInt( resp  );
							   }catch(Exception e){}
						   if( handler!= null )
						   {
			          		 	Message msg = new Message( );
			          		 	if( rs == -1 )
			          		 	{
			          		 		msg.what = CHECK_FAILED;
			          		 		// The failure code here comes from
			          		 		// HttpProtocol.getResponseErrorCode, not from the status,
			          		 		// which was 200.
			          		 		ecode = HttpProtocol.getResponseErrorCode(response);
			          		 		msg.arg1 = ecode ; msg.arg2 = type;
			          		 	}
			          		 	else
			          		 	{
			          		 		msg.what = CHECK_SUCCESS;  msg.arg1 = rs ; msg.arg2 = type ; 
			          		 	}
			          		 	handler.sendMessage( msg );
			          		}
						    else 
						    {
						    	if( rs == -1 )
						    		  _view.checkFailed( HttpProtocol.getResponseErrorCode(response),type);
						    	else _view.checkSuccess( rs,type );
						    } 
						}
			     }
			     catch (ClientProtocolException e) { 
						// This clause is reached before the IOException one because
						// ClientProtocolException extends it; it reports 1003, and other I/O
						// errors report 1002.
						if( handler!= null )
		          		{
		          		 	Message msg = new Message( );
		          		 	msg.what = CHECK_FAILED; msg.arg1 = 1003 ; msg.arg2 = type;
		          		 	handler.sendMessage( msg );
		          		}
						else  _view.checkFailed(  1003,type );
					} catch (IOException e) { 
						if( handler!= null )
			          		{
			          		 	Message msg = new Message( );
			          		 	msg.what = CHECK_FAILED; msg.arg1 = 1002 ; msg.arg2 = type;
			          		 	handler.sendMessage( msg );
			          		}
						  else _view.checkFailed(1002,type);
					}
			  }
		 };
		 thread.start();
	}
}
