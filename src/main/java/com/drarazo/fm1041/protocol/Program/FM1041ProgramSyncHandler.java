/*
 * Fetches the full program list over HTTP on a new thread and builds FM1041Program objects with
 * their active subject and type-sorted DJs. Each program gets a sort key that places any program
 * running now ahead of the rest. With the Looper constructor, the result is posted through a
 * Handler. Otherwise the view is called directly on the worker thread. Failures are reported as
 * status codes, HttpProtocol.getResponseErrorCode, or fixed codes.
 */
package com.drarazo.fm1041.protocol.Program;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Collections;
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

public class FM1041ProgramSyncHandler {

	/**
	 * A fixed path with no placeholders, appended to HttpProtocol.SERVICE_HOST.
	 */
	static final String WXLH_FM1041_PROGRAM_SYNC_URL =  "/programs";

	static final int SUCCESS = 0;
	static final int FAILED = 1;

	protected IFM1041ProgramSyncView _view;
	/**
	 * Null with the one-argument constructor, which makes run() call the view directly.
	 */
	protected Handler handler = null;

	public FM1041ProgramSyncHandler(IFM1041ProgramSyncView view) {
		this._view = view;
	}

	public FM1041ProgramSyncHandler(IFM1041ProgramSyncView view,
			final Looper looper) {
		this._view = view;
		// Runs on the looper's thread. msg.obj carries the program list for SUCCESS, and msg.arg1
		// carries the code for FAILED.
		this.handler = new Handler(looper, new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS: {
					if (!(null == FM1041ProgramSyncHandler.this._view)) {
						FM1041ProgramSyncHandler.this._view
								.syncProgramSuccess((List<FM1041Program>) msg.obj);
					}
				}
					break;
				case FAILED: {
					if (!(null == FM1041ProgramSyncHandler.this._view)) {
						FM1041ProgramSyncHandler.this._view
								.syncProgramFailed(msg.arg1);
					}
				}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Returns at once; the whole request and parse run on a new thread per call.
	 */
	public void syncFM1041Program() {

		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ WXLH_FM1041_PROGRAM_SYNC_URL);

				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// A status other than 200 is reported as is, and nothing is parsed.
					if (status != HttpStatus.SC_OK) {
						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else if (!(null == FM1041ProgramSyncHandler.this._view)) {
							FM1041ProgramSyncHandler.this._view
									.syncProgramFailed(status);
						}
						return;
					}

					byte[] responseByte = EntityUtils.toByteArray(httpResponse
							.getEntity());
					// An empty 200 body fails with the code from
					// HttpProtocol.getResponseErrorCode.
					if (responseByte.length != 0) {
						String str = new String(responseByte, 0,
								responseByte.length);
						JSONArray responseObject = new JSONArray(str);
						// minutes since midnight
						final int sortKey = FM1041ProgramSort.getSortKey();
						List<FM1041Program> programs = new LinkedList<FM1041Program>();
						
						int count = responseObject.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = responseObject.getJSONObject(i);
							
							// create swallows its own errors, so a missing field leaves defaults
							// rather than failing the sync.
							FM1041Program program = FM1041Program.create(obj);
							
							// a program whose time range covers now sorts first
							if(program.getBegin()<=sortKey&&program.getInterval()>=sortKey){
								// For example, begin 480, interval 600 and now 540 give -100,
								// while now 700 gives index i. -100 is below every index, so when
								// the list is sorted with FM1041ProgramSort current programs lead,
								// and several current ones tie.
								program.setSortKey(-100);
							}else{
								// Other programs keep server order through their array index.
								program.setSortKey(i);
							}
							
							FM1041Subject subject  = new FM1041Subject();
							// isNull is true for both a missing key and JSON null, so either case
							// leaves an empty FM1041Subject rather than null.
							if(!obj.isNull("activeSubject")){
								subject = FM1041Subject.create(obj.getJSONObject("activeSubject"));
							}
							
							program.setActiveSubject(subject);
							List<FM1041DiscJockey> DJs = new LinkedList<FM1041DiscJockey>();
							
							// A missing or null djs key gives an empty list. A value that is not
							// an array throws JSONException and fails the whole sync with 1006.
							if(!obj.isNull("djs")){
								JSONArray jsonDJs = obj.getJSONArray("djs");
								if(jsonDJs!=null){
									for (int j = 0; j < jsonDJs.length(); j++) {
										DJs.add(FM1041DiscJockey.create(jsonDJs.getJSONObject(j)));
									}
								}
							}
							
							// Collections.sort is stable, so DJs of equal type keep their server
							// order.
							Collections.sort(DJs,new DJSort());
							program.setDJs(DJs);
							
							// The list itself stays in server order; sorting by sortKey is left to
							// the receiver.
							programs.add(program);
						}

						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = programs;
							handler.sendMessage(msg);
						} else {
							if (!(null == FM1041ProgramSyncHandler.this._view)) {
								FM1041ProgramSyncHandler.this._view
										.syncProgramSuccess(programs);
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
							if (!(null == FM1041ProgramSyncHandler.this._view)) {
								FM1041ProgramSyncHandler.this._view
										.syncProgramFailed(errorCode);
							}
						}
					}
				} catch (ClientProtocolException e) {
					// Kept before the IOException clause because ClientProtocolException extends
					// it; reports code 1003.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSyncHandler.this._view
								.syncProgramFailed(1003);
					}
				} catch (IOException e) {

					// Connection and read failures report code 1002.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSyncHandler.this._view
								.syncProgramFailed(1002);
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing key outside create reports code 1006.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSyncHandler.this._view
								.syncProgramFailed(1006);
					}
				}
			}
		};
		thread.start();
	}



}
