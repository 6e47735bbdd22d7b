/*
 * Fetches a batch of chat messages for a subject with an HTTP GET and delivers them to an
 * IChatMessageSyncView. Each call to sync spawns a worker thread that formats the query from a
 * time, a direction and a count. It then parses the JSON array reply into ChatMessage objects and
 * reverses their order. Results are posted through a Handler on a supplied Looper, or, without
 * one, the view is called on the worker thread. Errors arrive as the HTTP status, as a code from
 * HttpProtocol.getResponseErrorCode for an empty body, or as fixed local codes.
 */
package com.drarazo.pta.Protocol.Message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.User.UserBrief;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSyncHandler {
	/**
	 * Filled with subjectId, t, orient and max after SERVICE_HOST. For "s1", 1000, 1 and 20 this
	 * gives ".../program/subject/s1/messages?t=1000&orient=1&max=20".
	 */
	static final String MESSAGE_CHAT_GET_URI = "/program/subject/%s/messages?t=%d&orient=%d&max=%d";
	
	static final int SYNC_SUCCESS = 1;
	static final int SYNC_FAILED = 2;
	
	protected IChatMessageSyncView _view = null;
	/**
	 * Null with the one-argument constructor; in that case results call _view directly from the
	 * worker thread.
	 */
	protected Handler handler = null;
	
	public ChatMessageSyncHandler(IChatMessageSyncView view){
		_view = view;		
	}
	
	/**
	 * Results are posted to the given looper.
	 */
	public ChatMessageSyncHandler(IChatMessageSyncView view, Looper looper){
		_view = view;
		
		handler = new Handler(looper, new Handler.Callback() {					
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case SYNC_SUCCESS:
					if(_view != null){
						// This unchecked cast holds because msg.obj is only ever set to the List
						// built in sync.
						_view.syncChatMessageSuccess((List<ChatMessage>) msg.obj);
					}
				
					break;
				case SYNC_FAILED:
					if(_view != null){
						_view.syncChatMessageFailed(msg.arg1);
					}					
					
					
					break;
				}
				
				return true;
			}
		});
	}	
	
	/**
	 * Returns immediately; each call gets its own thread and its own DefaultHttpClient.
	 */
	public void sync(final String subjectId, final long t, final int orient, final int max){
		Thread thread = new Thread(){

			@Override
			public void run() {				
				String uri = String.format(Locale.CHINA, new StringBuilder(HttpProtocol.SERVICE_HOST).append(MESSAGE_CHAT_GET_URI).toString(), subjectId, t, orient, max);

				HttpGet httpGet = new HttpGet(uri);  				        	
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8"); 
		    	
		    	try {
		    		DefaultHttpClient httpClient = new DefaultHttpClient();  
		    		HttpResponse httpResponse = httpClient.execute(httpGet);
		    		
		    		int responseCode = httpResponse.getStatusLine().getStatusCode();
		    		// Any status other than 200, such as 404, is reported as the error code
		    		// itself.
		    		if(HttpStatus.SC_OK != responseCode){
		    			if(handler != null){
		    				Message msg = new Message();
		    				msg.what = SYNC_FAILED;
		    				msg.arg1 = responseCode;
		    				handler.sendMessage(msg);
		    			}
		    			else{
		    				_view.syncChatMessageFailed(responseCode);
		    			}
		    		}
		    		else{		    			
		    			// Reads the entire entity into memory. An empty body is treated as a
		    			// failure below, not as an empty list.
		    			byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
		    			if(responseByte.length != 0){
		    				// Decodes with the platform default charset.
		    				String jsonText = new String(responseByte, 0, responseByte.length);
		    				JSONArray responseObject = new JSONArray(jsonText);
		    				List<ChatMessage> messages = new LinkedList<ChatMessage>();
		    				ChatMessage chatMessage = null;
		    				int size = responseObject.length();
		    				for(int i=0; i<size; i++){
		    					// optJSONObject returns null for entries that are not objects, so
		    					// those entries are skipped instead of failing the sync.
		    					JSONObject jsonObject = responseObject.optJSONObject(i);
		    					if(jsonObject != null){
		    						chatMessage = new ChatMessage();		    						
		    						// subjectId and t are required. If any entry lacks one, a
		    						// JSONException ends the whole sync with 1006, and entries
		    						// already parsed are discarded.
		    						chatMessage.setSubjectId(jsonObject.getString("subjectId"));
		    						if(jsonObject.has("messageId")){
		    							chatMessage.setMessageId(jsonObject.getString("messageId"));
		    						}
		    						if(jsonObject.has("senderId") && !jsonObject.isNull("senderId")){
		    							chatMessage.setSenderId(jsonObject.getString("senderId"));
		    						}
		    						// Defaults to an empty UserBrief, so a sender is set even when
		    						// the reply omits it or sends null.
		    						UserBrief userBrief = new UserBrief();
		    						if(jsonObject.has("sender") && !jsonObject.isNull("sender")){
		    							JSONObject senderObject = jsonObject.getJSONObject("sender");
		    							if(senderObject != null){
		    								userBrief = UserBrief.create(senderObject);
		    							}
		    						}
		    						chatMessage.setSender(userBrief);
		    						if(jsonObject.has("type")){
		    							chatMessage.setType(jsonObject.getInt("type"));
		    						}
		    						if(jsonObject.has("content")){
		    							chatMessage.setContent(jsonObject.getString("content"));
		    						}
		    						chatMessage.setT(jsonObject.getLong("t"));
		    						
		    						// Inserting at the front reverses the server order: array [A,
		    						// B, C] yields list [C, B, A]. LinkedList keeps each front
		    						// insert constant-time.
		    						messages.add(0, chatMessage);
		    					}
		    				}
		    				
		    				if(handler != null){
    							Message msg = new Message();
    							msg.what = SYNC_SUCCESS;
    							msg.obj = messages;
    							handler.sendMessage(msg);
    						}
    						else{
    							_view.syncChatMessageSuccess(messages);
    						}
		    			}
		    			else{
		    				// A 200 response with an empty body takes its error code from
		    				// HttpProtocol.getResponseErrorCode.
		    				int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
		    				if(handler != null){
		    					Message msg = new Message();
		    					msg.what = SYNC_FAILED;
		    					msg.arg1 = errorCode;
		    					handler.sendMessage(msg);
		    				}
		    				else{
		    					_view.syncChatMessageFailed(errorCode);
		    				}
		    			}
		    		}		    		
				} catch (ClientProtocolException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SYNC_FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					}
					else{
						_view.syncChatMessageFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SYNC_FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					}
					else{
						_view.syncChatMessageFailed(1002);
					}
				} catch (JSONException e) {
					if(handler != null){
						Message msg = new Message();
						msg.what = SYNC_FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					}
					else{
						_view.syncChatMessageFailed(1006);
					}
				}// end of try-1											
			}						
		};
		thread.start();		
	}	 
}
