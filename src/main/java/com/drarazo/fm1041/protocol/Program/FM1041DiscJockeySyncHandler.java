/*
 * Fetches the disc-jockey list for one program over HTTP on a new thread. It reports either the
 * parsed list or an integer error code to an IFM1041DiscJockeySyncView. With the Looper
 * constructor, results are posted as SUCCESS or FAILED messages to a Handler, so the view is
 * called on that looper's thread. With the one-argument constructor, run() calls the view directly
 * on the worker thread. A non-200 status is reported as the status itself. An empty body is
 * reported through HttpProtocol.getResponseErrorCode. Exceptions map to fixed codes.
 */
package com.drarazo.fm1041.protocol.Program;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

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

public class FM1041DiscJockeySyncHandler {

	/**
	 * Appended to HttpProtocol.SERVICE_HOST; %s receives the program id, so id 42 yields
	 * SERVICE_HOST + /program/42/discjockeys.
	 */
	static final String WXLH_FM1041_PROGRAM_DJ_SYNC_URL =  "/program/%s/discjockeys";

	/**
	 * Message.what values, read only by the Handler callback built in the Looper constructor.
	 */
	static final int SUCCESS = 0;
	static final int FAILED = 1;

	protected IFM1041DiscJockeySyncView _view;
	/**
	 * Stays null with the one-argument constructor, and run() uses that to choose direct view
	 * calls over posting messages.
	 */
	protected Handler handler = null;

	public FM1041DiscJockeySyncHandler(IFM1041DiscJockeySyncView view) {
		this._view = view;
	}

	public FM1041DiscJockeySyncHandler(IFM1041DiscJockeySyncView view,
			final Looper looper) {
		this._view = view;
		// The callback runs on the looper's thread. msg.obj carries the DJ list for SUCCESS and
		// msg.arg1 the error code for FAILED. Returning true marks each message handled.
		this.handler = new Handler(looper, new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS: {
					if (!(null == FM1041DiscJockeySyncHandler.this._view)) {
						FM1041DiscJockeySyncHandler.this._view
								.syncFM1041ProgramDJsSuccess((List<FM1041DiscJockey>) msg.obj);
					}
				}
					break;
				case FAILED: {
					if (!(null == FM1041DiscJockeySyncHandler.this._view)) {
						FM1041DiscJockeySyncHandler.this._view
								.syncFM1041ProgramDJsFailed(msg.arg1);
					}
				}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Returns at once. Each call starts its own thread, so results of overlapping calls can arrive
	 * in any order.
	 */
	public void syncFM1041DiscJockey(final String programId) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ WXLH_FM1041_PROGRAM_DJ_SYNC_URL, programId);

				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200, for example 404, is passed on as the error code,
					// and the body is not read.
					if (status != HttpStatus.SC_OK) {
						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else if (!(null == FM1041DiscJockeySyncHandler.this._view)) {
							FM1041DiscJockeySyncHandler.this._view
									.syncFM1041ProgramDJsFailed(status);
						}
						return;
					}

					byte[] responseByte = EntityUtils.toByteArray(httpResponse
							.getEntity());
					// An empty 200 body counts as a failure whose code comes from
					// HttpProtocol.getResponseErrorCode. A non-empty body must be a JSON array.
					if (responseByte.length != 0) {
						// Decodes the bytes with the platform default charset.
						String str = new String(responseByte, 0,
								responseByte.length);
						JSONArray responseObject = new JSONArray(str);
						List<FM1041DiscJockey> DJs = new LinkedList<FM1041DiscJockey>();

						int count = responseObject.length();
						for (int i = 0; i < count; i++) {
							// Each element needs id, name, portrait and url. A missing key throws
							// JSONException, and the whole call reports 1006 with no partial list.
							JSONObject obj = responseObject.getJSONObject(i);
							
							FM1041DiscJockey DJ = new FM1041DiscJockey();
							DJ.setId(obj.getString("id"));
							DJ.setName(obj.getString("name"));
							DJ.setPortrait(obj.getString("portrait"));
							DJ.setUrl(obj.getString("url"));
							
							DJs.add(DJ);
						}

						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = DJs;
							handler.sendMessage(msg);
						} else {
							if (!(null == FM1041DiscJockeySyncHandler.this._view)) {
								FM1041DiscJockeySyncHandler.this._view
										.syncFM1041ProgramDJsSuccess(DJs);
							}
						}
					} else {
						int errorCode = HttpProtocol
								.getResponseErrorCode(httpResponse);
						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = errorCode;
							handler.sendMessage(msg);
						} else {
							if (!(null == FM1041DiscJockeySyncHandler.this._view)) {
								FM1041DiscJockeySyncHandler.this._view
										.syncFM1041ProgramDJsFailed(errorCode);
							}
						}
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException extends IOException, so this clause must stay before
					// the IOException one; it reports code 1003.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						FM1041DiscJockeySyncHandler.this._view
								.syncFM1041ProgramDJsFailed(1003);
					}
				} catch (IOException e) {

					// Other I/O failures, such as connection errors, report code 1002.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						FM1041DiscJockeySyncHandler.this._view
								.syncFM1041ProgramDJsFailed(1002);
					}

				} catch (JSONException e) {
					// Text that is not a JSON array, or an element missing a key, reports code
					// 1006.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						FM1041DiscJockeySyncHandler.this._view
								.syncFM1041ProgramDJsFailed(1006);
					}
				}
			
			}
		};
		thread.start();
		
	}

}
