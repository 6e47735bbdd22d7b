/*
 * Fetches one page of subjects for a program over HTTP on a new thread. It reports the parsed list
 * or an integer error code to an IFM1041ProgramSubjectSyncView. With the Looper constructor,
 * results go through a Handler so the view is called on that looper's thread. Otherwise run()
 * calls the view directly on the worker thread. A non-200 status is passed on as is. An empty body
 * is reported through HttpProtocol.getResponseErrorCode. Exceptions map to fixed codes.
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

public class FM1041ProgramSubjectSyncHandler {

	/**
	 * %s takes the program id, and the two %d slots take the long t and the page size. For
	 * example, t=0 and count 20 give .../subjects?t=0&count=20.
	 */
	static final String WXLH_FM1041_PROGRAM_SUBJECT_SYNC_URL =
	"/program/%s/subjects?t=%d&count=%d";

	/**
	 * These are 1 and 2, unlike the other sync handlers here; they only need to match the switch
	 * in the callback.
	 */
	static final int SUCCESS = 1;
	static final int FAILED = 2;

	protected IFM1041ProgramSubjectSyncView _view;
	/**
	 * Null with the one-argument constructor, which makes run() call the view directly.
	 */
	protected Handler handler = null;

	public FM1041ProgramSubjectSyncHandler(IFM1041ProgramSubjectSyncView view) {
		this._view = view;
	}

	public FM1041ProgramSubjectSyncHandler(
			IFM1041ProgramSubjectSyncView view, final Looper looper) {
		this._view = view;
		// Runs on the looper's thread. msg.obj holds the subject list for SUCCESS, and msg.arg1
		// holds the error code for FAILED.
		this.handler = new Handler(looper, new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS: {
					if (!(null == FM1041ProgramSubjectSyncHandler.this._view)) {
						FM1041ProgramSubjectSyncHandler.this._view
								.syncProgramSubjectSuccess((List<FM1041Subject>) msg.obj);
					}
				}
					break;
				case FAILED: {
					if (!(null == FM1041ProgramSubjectSyncHandler.this._view)) {
						FM1041ProgramSubjectSyncHandler.this._view
								.syncProgramSubjectFailed(msg.arg1);
					}
				}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Returns at once. Each call starts its own thread, so responses to overlapping page requests
	 * can arrive in any order.
	 */
	public void syncFM1041ProgramSubject(final String programId,final long t, final int pageSize) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST
						+ WXLH_FM1041_PROGRAM_SUBJECT_SYNC_URL, programId,
						t, pageSize);

				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 becomes the error code, and the body is not read.
					if (status != HttpStatus.SC_OK) {
						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else if (!(null == FM1041ProgramSubjectSyncHandler.this._view)) {
							FM1041ProgramSubjectSyncHandler.this._view
									.syncProgramSubjectFailed(status);
						}
						return;
					}

					byte[] responseByte = EntityUtils.toByteArray(httpResponse
							.getEntity());
					// An empty 200 body fails with the code from
					// HttpProtocol.getResponseErrorCode; a non-empty body must be a JSON array.
					if (responseByte.length != 0) {
						String str = new String(responseByte, 0,
								responseByte.length);
						JSONArray responseObject = new JSONArray(str);
						List<FM1041Subject> subjects = new LinkedList<FM1041Subject>();

						for (int i = 0; i < responseObject.length(); i++) {
							JSONObject obj = responseObject.getJSONObject(i);
							FM1041Subject subject = new FM1041Subject();
							// subjectId, programId, name and desc are required. Any one missing
							// throws JSONException, and the call reports 1006 with no partial
							// list.
							subject.setSubjectId(obj.getString("subjectId"));
							subject.setProgramId(obj.getString("programId"));
							subject.setName(obj.getString("name"));
							subject.setDesc(obj.getString("desc"));
							// t is optional. When it is absent or JSON null, setT is skipped and
							// the subject keeps its default.
							if(obj.has("t")&&!obj.isNull("t")){
								subject.setT(obj.getLong("t"));
							}
							
							subjects.add(subject);
						}

						if (!(handler == null)) {
							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = subjects;
							handler.sendMessage(msg);
						} else {
							if (!(null == FM1041ProgramSubjectSyncHandler.this._view)) {
								FM1041ProgramSubjectSyncHandler.this._view
										.syncProgramSubjectSuccess(subjects);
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
							if (!(null == FM1041ProgramSubjectSyncHandler.this._view)) {
								FM1041ProgramSubjectSyncHandler.this._view
										.syncProgramSubjectFailed(errorCode);
							}
						}
					}
				} catch (ClientProtocolException e) {
					// Must precede the IOException clause because ClientProtocolException is its
					// subclass; reports code 1003.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSubjectSyncHandler.this._view
								.syncProgramSubjectFailed(1003);
					}
				} catch (IOException e) {

					// Connection and read failures report code 1002.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSubjectSyncHandler.this._view
								.syncProgramSubjectFailed(1002);
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing required key reports code 1006.
					if (!(handler == null)) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						FM1041ProgramSubjectSyncHandler.this._view
								.syncProgramSubjectFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
}
