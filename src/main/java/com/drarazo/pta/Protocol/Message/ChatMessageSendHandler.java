/*
 * Uploads one chat message to a subject on the server and reports the outcome to an
 * IChatMessageSendView. Each call to sendChartMessage starts a new worker thread. That thread
 * builds the request URL, posts a multipart body that carries the audio or image bytes, and parses
 * the JSON reply into a ChatMessage. Results reach the view through a Handler bound to a
 * caller-supplied Looper, or, when no Looper was given, directly from the worker thread. A failure
 * is reported either as the HTTP status or as a fixed local code chosen by the step that failed.
 */
package com.drarazo.pta.Protocol.Message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.User.UserBrief;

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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSendHandler {
	/**
	 * Placeholders are filled in the order subjectId, uid, type and the URL-encoded text, after
	 * HttpProtocol.SERVICE_HOST. The text travels only in the query string and never in the
	 * multipart body.
	 */
	static final String PROGRAM_SUBJECT_CHAT_URI = "/program/subject/%s/message?uid=%s&type=%d&content=%s";
	
	/**
	 * These are the what values of posted Messages, and the Handler callback switches on them, so
	 * the two must stay distinct.
	 */
	static final int SEND_SUCCESS = 1;
	static final int SEND_FAILED = 2;
	
	protected IChatMessageSendView _view = null;
	/**
	 * Stays null with the one-argument constructor. Every result path checks it to choose between
	 * posting a Message and calling the view directly.
	 */
	protected Handler handler = null;
	
	public ChatMessageSendHandler(IChatMessageSendView view){
		_view = view;		
	}
	
	/**
	 * Callbacks run on the given looper. With the other
	 * constructor, handler stays null and the view is called on the worker thread.
	 */
	public ChatMessageSendHandler(IChatMessageSendView view, Looper looper){
		_view = view;
		
		handler = new Handler(looper, new Handler.Callback() {					
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case SEND_SUCCESS:
					if(_view != null){
						_view.sendChatMessageSuccess((ChatMessage) msg.obj);
					}
				
					break;
				case SEND_FAILED:
					if(_view != null){
						_view.sendChatMessageFailed(msg.arg1);
					}					
					
					
					break;
				}
				
				// Returning true marks the message as consumed, so the Handler's own handleMessage
				// is not invoked.
				return true;
			}
		});
	}	
	
	/**
	 * Returns at once and does all network work on a fresh thread, so concurrent calls run in
	 * parallel. When both are given, audio wins over image; with neither, the file part is sent
	 * with an empty payload.
	 */
	public void sendChartMessage(final String subjectId, final UserBrief currentUserBrief, final int type, final byte[] image, final byte[] audio, final String text){
		Thread thread = new Thread(){

			@Override
			public void run() {
				String chatContent = text;
				try {
					// Encodes for a query string, so spaces become '+': "hi there" becomes
					// "hi+there". If encoding throws, the raw text is used instead.
					chatContent = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// With subjectId "s1", uid "u1", type 2 and text "hi there", this yields
				// SERVICE_HOST + "/program/subject/s1/message?uid=u1&type=2&content=hi+there".
				// Locale.US keeps %d in ASCII digits.
				String urlText = String.format(Locale.US, new StringBuilder(HttpProtocol.SERVICE_HOST).append(PROGRAM_SUBJECT_CHAT_URI).toString(), subjectId, currentUserBrief.getUid(), type, chatContent);
				URL url = null;
				
				try {					
					url = new URL(urlText);
				} catch (MalformedURLException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SEND_FAILED;
						// Local code 1001 is reported when the formatted URL cannot be parsed.
						msg.arg1 = 1001;
						handler.sendMessage(msg);
					}
					else{
						if(_view != null){
							_view.sendChatMessageFailed(1001);
						}
					}
					return;
				}				
				HttpURLConnection connection = null;
				// The boundary is "r" plus the current time in milliseconds, zero-padded to at
				// least seven digits. The opening and closing delimiters reuse this same tag.
				String tag = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
				try {
					connection = (HttpURLConnection)url.openConnection();
				} catch (IOException e) {						
					if(handler != null){
						Message msg = new Message();
						msg.what = SEND_FAILED;
						// Local code 1004 is reported when the connection cannot be opened.
						msg.arg1 = 1004;
						handler.sendMessage(msg);
					}
					else{
						if(_view != null){
							_view.sendChatMessageFailed(1004);
						}
					}
					return;
				}
				// This header's boundary must match the tag written in the body delimiters below.
				connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(tag).toString());
				connection.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT);
				connection.setDoOutput(true);				
				
				try {					
					connection.setRequestMethod("POST");					
				} catch (ProtocolException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SEND_FAILED;
						// Local code 1003 is reported when POST cannot be set as the method.
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					}
					else{
						if(_view != null){
							_view.sendChatMessageFailed(1003);
						}
					}
				}
				
				connection.setUseCaches(false);				
				StringBuffer sb = new StringBuffer();
				// The part header is the opening delimiter, a disposition naming the field "data",
				// and an octet-stream type. It ends with the blank line that separates headers
				// from payload.
				sb.append(new StringBuilder("--").append(tag).append("\r\n").toString());				
				sb.append("Content-Disposition: form-data; name=\"data\"; filename=\"image.dat\"\r\n");
				sb.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
				
				OutputStream os = null;
				try {
					os = connection.getOutputStream();
					os.write(sb.toString().getBytes());
					
					if(audio != null){
						os.write(audio);
					}
					else if(image != null){
						os.write(image);
					}										
					
					os.write(new StringBuilder("\r\n--").append(tag).append("--\r\n").toString().getBytes());
					os.flush();

					// getResponseCode sends the request and waits for the status line, so every
					// body byte must be written before this call.
					int responseCode = connection.getResponseCode(); 
					
					if(responseCode == HttpURLConnection.HTTP_OK){
						InputStream is = connection.getInputStream();
						connection.setReadTimeout(2000);
						connection.connect();
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len = -1;
						// Reads until end of stream, so the whole reply is held in memory before
						// parsing.
						while((len = is.read(buf)) != -1){
							baos.write(buf, 0, len);
						}
						// toString decodes the bytes with the platform default charset.
						String jsonText = baos.toString();		
						
						JSONObject jsonObject = new JSONObject(jsonText);
						ChatMessage message = new ChatMessage();
						// subjectId and t are required: a missing one throws JSONException, which
						// ends in code 1006. messageId, type and content are optional, and
						// senderId is kept only when present and non-null.
						message.setSubjectId(jsonObject.getString("subjectId"));
						if(jsonObject.has("messageId")){
							message.setMessageId(jsonObject.getString("messageId"));
						}
						if(jsonObject.has("senderId") && !jsonObject.isNull("senderId")){
							message.setSenderId(jsonObject.getString("senderId"));
						}
						// The sender comes from the caller's own UserBrief, not from the reply.
						message.setSender(currentUserBrief);
						if(jsonObject.has("type")){
							message.setType(jsonObject.getInt("type"));
						}
						if(jsonObject.has("content")){
							message.setContent(jsonObject.getString("content"));
						}
						message.setT(jsonObject.getLong("t"));
						
						if(handler != null){
							Message msg = new Message();
							msg.what = SEND_SUCCESS;
							msg.obj = message;
							handler.sendMessage(msg);
							
							return;
						}
						else{
							if(_view != null){
								_view.sendChatMessageSuccess(message);
							}
						}						
					}
					else{	
						if(handler != null){
							Message msg = new Message();
							msg.what = SEND_FAILED;
							// Any non-200 status is passed through as the error code, so callers
							// see HTTP codes next to the local codes used elsewhere.
							msg.arg1 = responseCode;
							handler.sendMessage(msg);							
						}
						else{
							if(_view != null){
								_view.sendChatMessageFailed(responseCode);
							}
						}
					}
				} catch (IOException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SEND_FAILED;
						// Local code 1002 covers I/O failures while writing the body or reading
						// the reply.
						msg.arg1 = 1002;
						handler.sendMessage(msg);							
					}
					else{
						if(_view != null){
							_view.sendChatMessageFailed(1002);
						}
					}
				} catch (JSONException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SEND_FAILED;
						// Local code 1006 covers a reply that is not valid JSON or lacks a
						// required key.
						msg.arg1 = 1006;
						handler.sendMessage(msg);							
					}
					else{
						if(_view != null){
							_view.sendChatMessageFailed(1006);
						}
					}
				} finally{
					// Runs on every exit from the try, including the early return after a
					// successful post.
					if(os != null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}									
			}
			
		};
		
		thread.start();		
	}	 
}
