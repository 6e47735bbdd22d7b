/*
 * Uploads a gas station's fuel report as a multipart POST on a new thread, then reports the
 * server's reply text or an error code to an IOilInformationSendView. The query string carries
 * pid, belong, uid, the current time and the note. The audio and image bytes go into two multipart
 * parts. With the two-argument constructor, results arrive through a main-looper Handler;
 * otherwise the view, if not null, is called on the worker thread. Error codes are 1001 for a bad
 * URL, 1004 for a failed connection open, 1003 for a rejected method, 1002 for I/O errors, or else
 * the HTTP status.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**- 加油信息发送处理
 */
public class OilInformationSendHandler {
	protected IOilInformationSendView _view;
	protected Handler handler = null;
	
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	static final String POI_OILINFO_SEND_URI = "/poi/oilinfo?pid=%s&belong=%d&uid=%s&t=%d&append=%s";//发送加油信息
	
	/** 构造
	 * @param view 视图
	 */
	public OilInformationSendHandler(IOilInformationSendView view){
		_view = view;
	}
	
	/** 构造
	 * @param view 视图
	 * @param looper 线程句柄
	 */
	public OilInformationSendHandler(IOilInformationSendView view , Looper looper){
		this._view = view;
		this.handler = new Handler(
				Looper.getMainLooper(),
				new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {
	        	switch (msg.what) {
	        	case SUCCESS: //成功
	        		if(_view!=null)
	        			_view.sendOilInformationSuccess((String)msg.obj);
	        		break;
	        	case FAILED: //失败
	        		if(_view!=null)
	        			_view.sendOilInformationFailed(msg.arg1);
	        		break; 	
	        	}
	        	return true;           
	        }
	    });
	}
	
	/** 发送加油信息
	 * @param uid 用户标识
	 * @param pid 加油站标识
	 * @param image 图片
	 * @param audio 音频
	 * @param belong 对象
	 * @param prices 油价列表
	 * @param append 备注
	 */
	public void sendOilInformation(final String uid,final String pid,
			final byte[] image, final byte[] audio, final int belong,
			final List<OilPrice> prices, final String append) {
	  	Thread thread = new Thread(){
    		public void run() {
    			// One millisecond timestamp serves both as the t query parameter and as the seed
    			// of the multipart boundary.
    			long t = Calendar.getInstance().getTimeInMillis();
    			
    			String encoderAppend = append;
    			try {
					// Only append is URL-encoded, and if encoding fails the raw text is used. pid
					// and uid are inserted as given.
					encoderAppend = URLEncoder.encode(append, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			
    			// With pid "p1", belong 2, uid "u" and t 1234567, the query becomes
    			// pid=p1&belong=2&uid=u&t=1234567&append= followed by the encoded note.
    			String strURL = String.format(Locale.CHINA,
    					HttpProtocol.SERVICE_HOST+POI_OILINFO_SEND_URI, 
    					pid, belong, uid, t, encoderAppend);
    			URL url = null;
    			try {
    				url = new URL(strURL);
    			} catch (MalformedURLException e) {
    				if(handler != null){
    					Message msg=new Message();
    					msg.what = FAILED;
    					msg.arg1 = 1001;
    					handler.sendMessage(msg); //地址错误
    				}else if(_view!=null)
    					_view.sendOilInformationFailed(1001);
    				// Returning here stops the upload after the failure has been reported.
    				return;
    			}
    			
    			String end = "\r\n";  
    	        String hyphens = "--";  
    	        // %07d zero-pads to at least seven digits, so t 42 gives r0000042; a real
    	        // millisecond time is longer and is used as it is.
    	        String boundary = "r"+String.format(Locale.CHINA, "%07d",t) ; 
    	 
    	        HttpURLConnection conn = null;
    	        try {
    				conn = (HttpURLConnection) url.openConnection();
    			} catch (IOException e) {
    				// 连接错误
    				if(handler != null){
    					Message msg=new Message();
    					msg.what = FAILED;
    					msg.arg1 = 1004;
    					handler.sendMessage(msg); //连接错误
    				}else if(_view!=null)
    					_view.sendOilInformationFailed(1004);
    				return;
    			} 
    			
    			// The boundary in this header must match the one written between the parts below,
    			// or the server cannot split the body.
    			conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
    			conn.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT);
    			conn.setDoOutput(true);
    			try {
    				conn.setRequestMethod("POST");
    			} catch (ProtocolException e) {
    				if(handler != null){
    					Message msg=new Message();
    					msg.what = FAILED;
    					msg.arg1 = 1003;
    					handler.sendMessage(msg);
    				}else if(_view!=null)
    					_view.sendOilInformationFailed(1003);
    			}
    			conn.setUseCaches(false);
    			
    			OutputStream dos = null;
    			try {
    				dos = conn.getOutputStream();
    				
    				StringBuffer stringBuffer = new StringBuffer();  
	    	        stringBuffer.append(hyphens + boundary + end);  
	    	        stringBuffer.append("Content-Disposition: form-data; name=\"audio\"; filename=\"audio.dat\"" + end);  
	    	        stringBuffer.append("Content-Type: application/octet-stream; charset=utf-8" + end + end);  
	  
	    	        // Part headers and separators are encoded with the platform default charset.
	    	        dos.write(stringBuffer.toString().getBytes());   
	    	        
	    	        // A null array still sends the part, with an empty body.
	    	        if(audio!=null)
	    	        	dos.write(audio);
	  		  
	    	        dos.write(end.getBytes());  
	  		  
	    	        stringBuffer = new StringBuffer();  
	    	        stringBuffer.append(hyphens + boundary + end);  
	    	        stringBuffer.append("Content-Disposition: form-data; name=\"image\"; filename=\"image.dat\"" + end);  
	    	        stringBuffer.append("Content-Type: application/octet-stream; charset=utf-8" + end + end);  
	  		  
	    	        dos.write(stringBuffer.toString().getBytes());   
	    	        
	    	        if(image!=null)
	    	        	dos.write(image);  
	    	        
	    	        stringBuffer = new StringBuffer();  
	    	        // The leading CRLF ends the image data, and --boundary-- then closes the
	    	        // multipart body.
	    	        stringBuffer.append(end + hyphens + boundary + hyphens + end);
	    	        dos.write(stringBuffer.toString().getBytes());     	
	    	        
	    			dos.flush();
	    						
	    			// getResponseCode completes the request and blocks until the status line
	    			// arrives.
	    			int statusCode = conn.getResponseCode();  
	    			if(HttpURLConnection.HTTP_OK == statusCode){//提交成功
	    				InputStream is = conn.getInputStream();
	    				conn.setReadTimeout(2000);
	    				conn.connect();
	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();    				
	    				byte[] buffer = new byte[1024];
	    				int len = 0;
	    				// Reads the whole reply in 1024-byte chunks until end of stream; its text
	    				// is handed to the view as the message id.
	    				while ((len = is.read(buffer)) != -1) {
	    					baos.write(buffer, 0, len);
	    				}
	    				
	    				String messageId = baos.toString();
	    				
	    				if(handler != null){
	    					Message msg=new Message();
	    					msg.what = SUCCESS;
	    					msg.obj = messageId;
	    					handler.sendMessage(msg);
	    				}else if(_view!=null)
	    					_view.sendOilInformationSuccess(messageId);
	    			}
	    			else{
	    				// Any non-200 status is reported as the failure code itself.
	    				if(handler != null){
	    					Message msg=new Message();
	    					msg.what = FAILED;
	    					msg.arg1 = statusCode;
	    					handler.sendMessage(msg);
	    				}else if(_view!=null)
	    					_view.sendOilInformationFailed(statusCode); //提交失败
	    			}
	    		} catch (IOException e) {
	    			if(handler != null){
	    				Message msg=new Message();
	    				msg.what = FAILED;
	    				// I/O failures while writing the body or reading the reply report 1002.
	    				msg.arg1 = 1002;
	    				handler.sendMessage(msg); //其他错误
	    			}else if(_view!=null)
	    				_view.sendOilInformationFailed(1002);
	    		} finally{
	    			// The output stream is closed on every path that opened it; a failure to close
	    			// is only printed.
	    			if(dos!=null){
						try {
							dos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}}
	    		}	        
    		}
    	};
    	thread.start();
	}

}
