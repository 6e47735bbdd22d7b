/*
 * Asks the server to verify a code for a value (phone or email, by the type constants) on a worker
 * thread and reports the outcome to an ICodeVerificateView. When a Looper was given, a Handler on
 * it delivers the results on that looper's thread; otherwise the view is called from the worker
 * thread. The type passed in comes back as the second argument of every callback, so one view can
 * tell which kind of request finished. A 200 reply whose body parses as an integer is a success
 * carrying that integer, and anything else is a failure.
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

public class CodeVerificateHandler 
{
	public static final int PHONE = 1;
	public static final int EMAIL = 2;
	
	protected ICodeVerificateView _view ;
	public CodeVerificateHandler( ICodeVerificateView view )
	{ 
		_view =  view;
	}
	
	/**
	 * Message codes for this class's own handler; they are unrelated to PHONE and EMAIL, which
	 * travel in arg2.
	 */
	static final int SUCCESS = 0;
	static final int FAILED  = 1;
	Handler handler = null;
	public CodeVerificateHandler(  ICodeVerificateView view, Looper looper  )
	{ 
		_view =  view;
		
		handler = new Handler( looper, new Handler.Callback() { 
				  @Override
					public boolean handleMessage(Message msg) {
		               switch (msg.what) {    
		                    case SUCCESS: 
		                    	if(_view!=null) _view.verificateCodeSuccess( msg.arg1,msg.arg2 );
		                        break;
		                    case FAILED: 
		                    	if(_view!=null)   _view.verificateCodeFailed( msg.arg1,msg.arg2 );
		                       break;
		                }
		               return true;
					}
           });  
	}
	
	
	/**
	 * Placeholders in order: the encoded value, the encoded code, then the type as a decimal
	 * integer.
	 */
	static final String AUTH_VERIFICATE_URI = "/auth/verificate/%s/%s?type=%d" ;
	public void verificate( final String value , final String code , final int type )
	{
		 Thread thread = new Thread( )
		 {
			 public void run()
			 {
			      // value and code go into the path percent-encoded; the locale only affects how %d
			      // formats type.
			      String uri = String.format(  Locale.CHINA, HttpProtocol.SERVICE_HOST  + AUTH_VERIFICATE_URI, Uri.encode( value ), Uri.encode( code ), type );
     		      HttpGet get = new HttpGet( uri  ); 
     		      try {
     		    	DefaultHttpClient client = new DefaultHttpClient();   
  					HttpResponse response = client.execute( get );
  					int ecode  =   response.getStatusLine().getStatusCode();
  					if( ecode!= HttpStatus.SC_OK )
  					{
  						if( handler!= null )
  		          		{
  		          		 	Message msg = new Message( );
  		          		 	msg.what = FAILED; msg.arg1 = ecode ; msg.arg2 = type;
  		          		 	handler.sendMessage( msg );
  		          		}
  						else  _view.verificateCodeFailed(  ecode,type );
  					}
  					else
  					{
  					   byte[] byte3 = EntityUtils.toByteArray(response.getEntity()); 
  					   String resp = new String( byte3,0 ,  byte3.length  );
  					   // -1 marks "no integer". A body such as "ok" fails to parse and leaves -1,
  					   // so it is reported as a failure, and a body of literally "-1" is treated
  					   // the same way.
  					   int rs =  -1;
  					   try{  rs = Integer.parseInt( resp  ); }catch(Exception e){}
  					   
					   if( handler!= null )
					   {
		          		 	Message msg = new Message( );
		          		 	if( rs == -1 )
		          		 	{
		          		 		msg.what = FAILED;
		          		 		// On a 200 reply with a non-integer body, the failure code comes
		          		 		// from HttpProtocol.getResponseErrorCode rather than from the
		          		 		// status.
		          		 		ecode = HttpProtocol.getResponseErrorCode(response);
		          		 		msg.arg1 = ecode ; msg.arg2 = type;
		          		 	}
		          		 	else
		          		 	{
		          		 		msg.what = SUCCESS;  msg.arg1 = rs ; msg.arg2 = type ; 
		          		 	}
		          		 	handler.sendMessage( msg );
		          		}
					    else 
					    {
					    	if( rs == -1 )
					    		  _view.verificateCodeFailed( HttpProtocol.getResponseErrorCode(response),type);
					    	else _view.verificateCodeSuccess( rs,type );
					    } 
  					}
				} catch (ClientProtocolException e) { 
					// ClientProtocolException is a subclass of IOException, so this clause must
					// stay first; protocol errors report 1003 and other I/O errors report 1002.
					if( handler!= null )
	          		{
	          		 	Message msg = new Message( );
	          		 	msg.what = FAILED; msg.arg1 = 1003 ; msg.arg2 = type;
	          		 	handler.sendMessage( msg );
	          		}
					else  _view.verificateCodeFailed(  1003,type );
				} catch (IOException e) { 
					if( handler!= null )
		          		{
		          		 	Message msg = new Message( );
		          		 	msg.what = FAILED; msg.arg1 = 1002 ; msg.arg2 = type;
		          		 	handler.sendMessage( msg );
		          		}
					  else _view.verificateCodeFailed(1002,type);
				}
			 }
		  };
		  thread.start();
	}
}
