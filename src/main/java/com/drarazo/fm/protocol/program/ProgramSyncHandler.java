/*
 * Loads the program list from RadioHost + "/programs" on a new thread started by each syncProgram
 * call. It parses the body as a JSON array and turns each element into a Program. The finished
 * list or an error code goes through onSuccess or onFailed. Those methods post to the Handler
 * built from the caller's Looper (what 0 carries the list, what 1 carries the code in arg1), or
 * call the ProgramSyncListener directly on the worker thread when no Looper was given. Failure
 * codes are a non-200 status, HttpProtocol.getResponseErrorCode for an empty 200 body, 1003 for a
 * protocol exception, 1002 for other I/O errors and 1006 when the body is not a JSON array of
 * objects. Unlike the other handlers, it gets its client from HttpProtocol.getDefaultHttpClient.
 */
package com.drarazo.fm.protocol.program;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：节目list协议Handler
 */
public class ProgramSyncHandler {
	static final String URI = "/programs";

	protected ProgramSyncListener _listener;
	
	/**
	 * Stays null with the one-argument constructor, and that null makes callbacks run on the
	 * worker thread.
	 */
	protected Handler _handler = null;

	public ProgramSyncHandler(ProgramSyncListener listener) {
		_listener = listener;
	}
	
	public ProgramSyncHandler(ProgramSyncListener listener,Looper looper) {
		_listener = listener;
		_handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if(_listener != null){
						// The cast holds because onSuccess is the only place shown that sends what
						// 0, and it always puts a List<Program> in obj.
						_listener.syncProgramSuccess((List<Program>)msg.obj);
					}
					break;
				case 1:
					if(_listener != null){
						_listener.syncProgramFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
		
	}
	
	public void onSuccess(List<Program> programs) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = programs;
			_handler.sendMessage(msg);
		} else {
			if(_listener != null) _listener.syncProgramSuccess(programs);
		}
	}

	public void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			if(_listener != null) _listener.syncProgramFailed(errorcode);
		}
	}
	
	public void syncProgram() {
		Thread thread = new Thread(){

			@Override
			public void run() {
				// No format arguments are passed, so the joined text passes through unchanged if
				// it holds no % sequences.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI);
				HttpGet httpPost = new HttpGet(uri);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8");
				
				try {
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);

					int resultCode = httpResponse.getStatusLine().getStatusCode();
					if (resultCode != HttpStatus.SC_OK) {
						onFailed(resultCode);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						if (responseByte.length == 0) {
							resultCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(resultCode);
						} else {
							String str = new String(responseByte, 0, responseByte.length);
							List<Program> programs = new LinkedList<Program>();
							// The body must be a top-level JSON array; an object or malformed text
							// throws JSONException, which becomes code 1006.
							JSONArray responseObject = new JSONArray(str);
							int count = responseObject.length();
							
							JSONObject obj;
							Program program;
							for (int i = 0; i < count; i++) {
								obj = responseObject.getJSONObject(i); 
								// Program absorbs missing keys itself, so only an element that is
								// not an object aborts the whole list with 1006.
								program = new Program(obj);
								programs.add(program);
							}
							// The list is delivered once, after every element is parsed, and a
							// body of "[]" gives a successful empty list.
							onSuccess(programs);
						}
					}
				} catch (ClientProtocolException e) {
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				} catch (JSONException e) {
					onFailed(1006);
				}
			}
			
		};
		
		thread.start();
	}
}
