/*
 * Uploads a user's portrait image to the service as a multipart POST on a background thread and
 * reports the result to a view. With the Looper constructor, the worker thread posts messages to a
 * Handler on that looper, and the Handler calls the view there; with the one-argument constructor,
 * handler stays null and the worker thread calls the view directly. Error codes are 1001 for a
 * malformed URL, 1002 for any connection, write or read failure, and otherwise the non-200 HTTP
 * status. On success the view receives the response body as a string.
 */
package com.drarazo.pta.Protocol.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class UserPortraitSetHandler
{
	/**
	 * Message codes used only between the worker thread and the Handler below; SUCCESS carries the
	 * body in obj and FAILED carries the error code in arg1.
	 */
	static final int SUCCESS = 0;
	static final int FAILED = 1;
	/**
	 * When this stays null, every result callback runs on the upload thread rather than on a
	 * looper thread.
	 */
	protected Handler handler  = null;
	
	protected IUserPortraitSetView _view;
	
	public UserPortraitSetHandler(IUserPortraitSetView view)
	{
		this._view = view;
	}
	
	public UserPortraitSetHandler(IUserPortraitSetView view,Looper mainLooper)
	{
		this._view = view;
		// Callbacks run on the thread of mainLooper, so the view can touch UI there; returning
		// true marks every message as handled, including unknown codes.
		handler = new Handler(mainLooper, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS://设置图像成功
					if(UserPortraitSetHandler.this._view != null)
						UserPortraitSetHandler.this._view.setUserPortraitSuccess((String)msg.obj);
					break;
				case FAILED://设置图像失败
					if(UserPortraitSetHandler.this._view != null)
						UserPortraitSetHandler.this._view.setUserPortraitFailed(msg.arg1); 
					break;
				default:
					break;
				}
				
				return true;
			}
		});
	}
	
	
	/**
	 * The single %s is filled with the uid and the result is appended to
	 * HttpProtocol.SERVICE_HOST.
	 */
	static final String USERPORTRAIT_URI   = "/user/%s/portrait";   
	
	public void setUserPortrait(final String uid,final byte[] image)
	{
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST+USERPORTRAIT_URI ,uid);
				URL url=null;
				try {
					url = new URL(uri);
				} catch (MalformedURLException e1) {// URL格式错误
					if(UserPortraitSetHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1001;
						UserPortraitSetHandler.this.handler.sendMessage(msg);
					}
					else
						UserPortraitSetHandler.this._view.setUserPortraitFailed(1001); 
					return;	
				}
				
				// The boundary is "r" plus the current millisecond count, zero-padded to at least
				// seven digits (a count of 123 would give r0000123); the same value must appear in
				// the header and in both delimiters.
				String boundary = String.format(Locale.CHINA, "r%07d",Calendar.getInstance().getTimeInMillis());

				HttpURLConnection urlConnection=null;
		        try{//开始连接
		        	// openConnection does not send anything yet, so the request properties below
		        	// must all be set before getOutputStream opens the connection.
		        	urlConnection = (HttpURLConnection) url.openConnection();
		        	urlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary="+ boundary);
		        	urlConnection.setConnectTimeout(6000); 
		        	// Without doOutput set, getOutputStream would throw instead of giving a body
		        	// stream.
		        	urlConnection.setDoOutput(true);
		        	urlConnection.setRequestMethod("POST");
		        	urlConnection.setDoInput(true);
		        	urlConnection.setUseCaches(false);
		        }catch(IOException e){// 打开连接出错
		        	if(UserPortraitSetHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
			        	msg.arg1 = 1002;
						UserPortraitSetHandler.this.handler.sendMessage(msg);
					}
					else
						UserPortraitSetHandler.this._view.setUserPortraitFailed(1002); 
					return;	
		        }
		        //准备post数据******************************************************************************************************
		        StringBuffer buffer = new StringBuffer();
				// A single form part named "image" is written; the blank line after Content-Type
				// separates the part headers from the raw image bytes.
				buffer.append("--").append(boundary).append("\r\n");
				buffer.append("Content-Disposition: form-data; name=\"image\"; filename=\"image\"\r\n");
				buffer.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
				//将post数据放入output
				OutputStream os;
				try {
					os = urlConnection.getOutputStream();
				} catch (IOException e) {
					if(UserPortraitSetHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
			        	msg.arg1 = 1002;
						UserPortraitSetHandler.this.handler.sendMessage(msg);
					}
					else
						UserPortraitSetHandler.this._view.setUserPortraitFailed(1002); 
					return;	
				}
				try {
					// getBytes() uses the platform default charset; the header text is plain
					// ASCII, so the bytes match in common charsets.
					os.write(buffer.toString().getBytes());
					os.write(image);
					// The closing delimiter is the boundary framed by "--" on both sides, preceded
					// by a line break that ends the image data.
					byte[] data = ("\r\n--"+boundary+"--\r\n").getBytes();
					os.write(data);
					os.flush();
					os.close();
				} catch (IOException e2) {
					if(UserPortraitSetHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
			        	msg.arg1 = 1002;
						UserPortraitSetHandler.this.handler.sendMessage(msg);
					}
					else
						UserPortraitSetHandler.this._view.setUserPortraitFailed(1002); 
					return;	
				}

		        try {
					// getResponseCode sends the request and blocks until the status line arrives.
					int responseCode = urlConnection.getResponseCode();
					//最终的返回结果********************************************************************************
		            if(responseCode == 200){//通讯成功
		                InputStream is = urlConnection.getInputStream();
		                urlConnection.setReadTimeout(2000);
		                urlConnection.connect();

		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                byte[] buffer1 = new byte[1024];
		                int len = 0;
		                // Reads the body in 1024-byte chunks until read returns -1, accumulating
		                // every byte before converting.
		                while((len=is.read(buffer1))!=-1){
		                    baos.write(buffer1,0,len);
		                }
		                
		                // The body is decoded with the platform default charset and passed on
		                // as-is.
		                String rid =  baos.toString();
		                if(UserPortraitSetHandler.this.handler != null)
						{
		                	Message msg = new Message();
		                	msg.what = SUCCESS;
		                	msg.obj = rid;
		                	UserPortraitSetHandler.this.handler.sendMessage(msg);
		                }
		                else
						UserPortraitSetHandler.this._view.setUserPortraitSuccess(rid); 
		                
		                is.close();
		            } else if(UserPortraitSetHandler.this.handler != null){
		            	Message msg = new Message();
		            	msg.what = FAILED;
		            	msg.arg1 = responseCode;
		            	UserPortraitSetHandler.this.handler.sendMessage(msg);
		            } else
		            	UserPortraitSetHandler.this._view.setUserPortraitFailed(responseCode);
		        } catch (IOException e) {// 读取服务器返回结果出错
		        	if(UserPortraitSetHandler.this.handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
			        	msg.arg1 = 1002;
						UserPortraitSetHandler.this.handler.sendMessage(msg);
					}
					else
						UserPortraitSetHandler.this._view.setUserPortraitFailed(1002); 
				}
			}
		};
		thread.start();
	}

	

}
