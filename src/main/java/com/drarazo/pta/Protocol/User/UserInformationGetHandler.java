/*
 * Fetches a user's profile and linked third-party accounts with a GET to the per-user information
 * endpoint on a background thread, builds a UserInformation from the JSON reply and passes it to
 * an IUserInformationGetView. The reply may carry a "detail" object, copied field by field into a
 * UserDetail, and an "accounts" array, with each element becoming a ThirdAccount. Given a Looper,
 * results travel through a Handler on it as GET_SUCCESS (object in msg.obj) or GET_FAILED (code in
 * msg.arg1). Otherwise the view is called on the worker thread. A non-200 status, an empty body
 * and each caught exception become a failure code.
 */
package com.drarazo.pta.Protocol.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.Auth.ThirdAccount;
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

public class UserInformationGetHandler {

	protected IUserInformationGetView _view;
	/**
	 * Null unless a Looper was passed; at every result site it decides whether to post a message
	 * or call _view directly.
	 */
	protected Handler handler = null;
	final static String USER_INFORMATION_URI = "/user/%s/information";

	public UserInformationGetHandler(IUserInformationGetView view) {
		_view = view;
	}

	public UserInformationGetHandler(IUserInformationGetView view, Looper looper) {
		_view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// On success msg.obj holds the built UserInformation, while failures carry only
				// msg.arg1; a null _view is skipped.
				switch (msg.what) {
				case UserInformationGetHandler.GET_SUCCESS:
					if (UserInformationGetHandler.this._view != null)
						UserInformationGetHandler.this._view.getUserInfoSuccess((UserInformation)msg.obj);
					break;
				case UserInformationGetHandler.GET_FAILED:
					if (UserInformationGetHandler.this._view != null)
						UserInformationGetHandler.this._view.getUserInfoFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * These equal the phone handler's codes, but each instance owns its own Handler, so the two
	 * sets never mix.
	 */
	final static int  GET_SUCCESS = 1;
	final static int  GET_FAILED  = 2;
	/**
	 * Returns at once; each call starts one new thread.
	 */
	public void getUserInfo(final String uid){

		//---------------------------
		// 要执行的任务
		//---------------------------
		Thread thread = new Thread() {

			@Override
			public void run() {

				String api = HttpProtocol.SERVICE_HOST + USER_INFORMATION_URI;
				String uri = String.format(Locale.CHINA, api, uid);
				// For example, uid "42" requests SERVICE_HOST + "/user/42/information"; each call
				// uses a new DefaultHttpClient, so no client state is shared between calls.
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type","application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// A non-200 status is reported as the code itself; for example, a 404 gives
					// getUserInfoFailed(404).
					if (status != HttpStatus.SC_OK) {

						if (UserInformationGetHandler.this.handler != null) {
							Message msg = new Message();
							msg.what = GET_FAILED;
							msg.arg1 = status;
							UserInformationGetHandler.this.handler.sendMessage(msg);
						} else
							UserInformationGetHandler.this._view.getUserInfoFailed(status);

					} else {

						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 body is a failure whose code HttpProtocol extracts from the
						// response.
						if (responseByte.length == 0) {

							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							if (UserInformationGetHandler.this.handler != null) {
								Message msg = new Message();
								msg.what = GET_FAILED;
								msg.arg1 = error;
								UserInformationGetHandler.this.handler.sendMessage(msg);
							} else
								UserInformationGetHandler.this._view.getUserInfoFailed(error);
						} else {

							// The whole body is parsed as one JSON object; malformed JSON throws
							// JSONException, which ends the request with 1006.
							String str = new String(responseByte, 0, responseByte.length);
							// --- 获取用户的详情信息
							JSONObject responseObject = new JSONObject(str);

							UserDetail userDetail = new UserDetail();
							// isNull is true for both a missing key and a JSON null; in either
							// case userDetail keeps whatever its constructor set.
							if (!responseObject.isNull("detail")) {
								JSONObject detail = responseObject.getJSONObject("detail");

								// uid, label, name and email fall back to "" and gender to -1 when
								// missing or null, so these fields are never left null by this
								// code.
								if (!detail.has("uid") || detail.isNull("uid"))
									userDetail.setUid("");
								else userDetail.setUid(detail.getString("uid"));

								if (!detail.has("gender") || detail.isNull("gender"))
									userDetail.setGender(-1);
								else userDetail.setGender(detail.getInt("gender"));

								// image, carId, phone, status, level, score, type and praiseCount
								// are set only when the key exists; a present value that cannot be
								// read as the requested type throws JSONException.
								if (detail.has("image"))
									userDetail.setImage(detail.getString("image"));

								if (!detail.has("label") || detail.isNull("label"))
									userDetail.setLabel("");
								else userDetail.setLabel(detail.getString("label"));

								if (!detail.has("name") || detail.isNull("name"))
									userDetail.setName("");
								else userDetail.setName(detail.getString("name"));

								if (detail.has("carId"))
									userDetail.setCarId(detail.getString("carId"));

								if (detail.has("phone"))
									userDetail.setPhone(detail.getString("phone"));

								if (!detail.has("email") || detail.isNull("email"))
									userDetail.setEmail("");
								else userDetail.setEmail(detail.getString("email"));

								if (detail.has("status"))
									userDetail.setStatus(detail.getInt("status"));

								if (detail.has("level"))
									userDetail.setLevel(detail.getInt("level"));

								if (detail.has("score"))
									userDetail.setScore(detail.getInt("score"));

								if (detail.has("type"))
									userDetail.setType(detail.getInt("type"));

								if (detail.has("praiseCount"))
									userDetail.setPraiseCount(detail.getInt("praiseCount"));
							}

							// --- 获取用户的第三方登录信息
							List<ThirdAccount> accounts = new LinkedList<ThirdAccount>();
							// With no accounts array the list stays empty but not null, so a
							// successful result always carries a list.
							if (!responseObject.isNull("accounts")) {

								JSONArray loginsObject = responseObject.getJSONArray("accounts");

								int count = loginsObject.length();
								for (int i = 0; i < count; i++) {
									JSONObject obj = loginsObject.getJSONObject(i);
									ThirdAccount account = new ThirdAccount();

									// type, uid, ext1 and ext2 are optional and are skipped when
									// absent or null.
									if (obj.has("type")
											&& !obj.isNull("type"))
										account.setType(obj.getInt("type"));

									if (obj.has("uid")
											&& !obj.isNull("uid"))
										account.setThrid_uid(obj.getString("uid"));

									// token and expired are required: a missing key throws
									// JSONException, which fails the whole request with 1006
									// instead of skipping the account.
									account.setToken(obj.getString("token"));
									account.setExpired(obj.getString("expired"));

									if (obj.has("ext1")
											&& !obj.isNull("ext1"))
										account.setThrid_extends(obj.getString("ext1"));

									if (obj.has("ext2")
											&& !obj.isNull("ext2"))
										account.setExt2(obj.getString("ext2"));
									accounts.add(account);
								}
							}

							// Built only after both detail and accounts parse, so the view never
							// receives a partly filled object.
							UserInformation ui = new UserInformation();
							ui.setDetail(userDetail);
							ui.setAccounts(accounts);

							if (UserInformationGetHandler.this.handler != null) {
								Message msg = new Message();
								msg.what = GET_SUCCESS;
								msg.obj = ui;
								UserInformationGetHandler.this.handler.sendMessage(msg);
							} else
								UserInformationGetHandler.this._view.getUserInfoSuccess(ui);
						}
					}
				} catch (ClientProtocolException e) {

					// ClientProtocolException is caught before its superclass IOException;
					// protocol errors give 1003 and other I/O errors give 1002.
					if (UserInformationGetHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = GET_FAILED;
						msg.arg1 = 1003;
						UserInformationGetHandler.this.handler.sendMessage(msg);
					} else
						UserInformationGetHandler.this._view.getUserInfoFailed(1003);
				} catch (IOException e) {
					if (UserInformationGetHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = GET_FAILED;
						msg.arg1 = 1002;
						UserInformationGetHandler.this.handler.sendMessage(msg);
					} else
						UserInformationGetHandler.this._view.getUserInfoFailed(1002);
				} catch (JSONException e) {
					// Any JSON parse or type error anywhere in the body gives 1006.
					if (UserInformationGetHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = GET_FAILED;
						msg.arg1 = 1006;
						UserInformationGetHandler.this.handler.sendMessage(msg);
					} else
						UserInformationGetHandler.this._view.getUserInfoFailed(1006);
				}
			}
		};
		thread.start();
	}
}
