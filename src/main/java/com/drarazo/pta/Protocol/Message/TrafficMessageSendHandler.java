/*
 * Uploads a new traffic report with optional audio and image and hands back the TrafficMessage
 * built from the server's reply. sendTrafficMessage formats the v2 query URL from the report
 * fields. On a new thread it then posts a multipart body over HttpURLConnection, reads the JSON
 * reply, and assembles the message with its sender and road. Results reach an
 * ITrafficMessageSendView through a looper-bound Handler when one was given, or else directly from
 * the worker thread. Failures carry either the HTTP status or a fixed code for each exception
 * type.
 */
package com.drarazo.pta.Protocol.Message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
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

public class TrafficMessageSendHandler {
	/**
	 * Placeholders in order: uid, type, level, orient, URL-encoded text, x and y with six
	 * decimals, expired, alpha.
	 */
	static final String MESSAGE_TRAFFIC_URI_V2 = "/v2/user/%s/traffic?type=%d&level=%d&orient=%d&text=%s&x=%.6f&y=%.6f&expired=%d&alpha=%d";

	/**
	 * Same query as the v2 template, without the alpha parameter.
	 */
	static final String MESSAGE_TRAFFIC_URI = "/user/%s/traffic?type=%d&level=%d&orient=%d&text=%s&x=%.6f&y=%.6f&expired=%d";

	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	protected ITrafficMessageSendView _view;
	protected Handler handler = null;
	
	/**
	 * handler stays null here, so results go to the view from the worker thread. On that path each
	 * call checks the view for null first.
	 */
	public TrafficMessageSendHandler(ITrafficMessageSendView view) {
		this._view = view;
	}
	
	public TrafficMessageSendHandler(ITrafficMessageSendView view, Looper looper) {
		this._view = view;
		// Callbacks run on the given looper. On success, msg.obj carries the TrafficMessage parsed
		// from the reply.
		handler = new Handler(looper, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null) {
						_view.sendTrafficMessageSuccess((TrafficMessage) msg.obj);
					}
					break;
				case FAILED:
					if (_view != null) {
						_view.sendTrafficMessageFailed(msg.arg1);
					}
					break;
				}
				
				return true;
			}
		});
	}
	
	public void sendTrafficMessage(final UserBrief currentUserBrief,
			final int type, final byte[] image, final byte[] audio,
			final String text, final double x, final double y, final int level, 
			final int orient, final int expired, final int alpha) {
		
		Thread thread = new Thread() {
			@Override
			public void run() {

				// If UTF-8 encoding throws, the raw text is placed in the query unencoded.
				String encodeText = text;
				try {
					encodeText = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				URL url = null;
				// The fixed locale keeps number formatting from following the device locale, so x
				// = 116.4 becomes "x=116.400000".
				String str = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + MESSAGE_TRAFFIC_URI_V2, 
						currentUserBrief.getUid(), type, level, orient, encodeText, x, y, expired, alpha);
				Log.e("URL", "URL:" + str);
				try {
					url = new URL(str);
				} catch (MalformedURLException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1001;
						handler.sendMessage(msg);
					} else if (_view != null) {
						_view.sendTrafficMessageFailed(1001);
					}
					return;
				}

				HttpURLConnection con = null;

				// The boundary is 'r' followed by the current time in milliseconds. %07d only pads
				// to at least seven digits, so the full count is written.
				String boundary = String.format(Locale.CHINA, "r%07d", Calendar.getInstance().getTimeInMillis());
				try {
					con = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1004;
						handler.sendMessage(msg);
					} else if (_view != null) {
						_view.sendTrafficMessageFailed(1004);
					}
					return;
				}
				String multi = "multipart/form-data;boundary=" + boundary;
				con.setRequestProperty("Content-Type", multi);
				con.setConnectTimeout(HttpProtocol.RESOURCE_UPLOAD_TIMEOUT);
				con.setDoOutput(true);
				try {
					con.setRequestMethod("POST");
				} catch (ProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else if (_view != null) {
						_view.sendTrafficMessageFailed(1003);
					}
				}
				con.setUseCaches(false);

				OutputStream os = null;

				// The body holds two parts, audio then image, each with a fixed filename and an
				// octet-stream type, followed by the closing boundary. A part is still sent, with
				// empty content, when its array is null.
				try {
					os = con.getOutputStream();
					StringBuffer buffer_audio = new StringBuffer();

					buffer_audio.append("--" + boundary + "\r\n");
					buffer_audio
							.append("Content-Disposition: form-data; name=\"audio\"; filename=\"audio.dat\"\r\n");
					buffer_audio
							.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
					os.write(buffer_audio.toString().getBytes());
					// 音频
					if (audio != null) {
						os.write(audio);
					}
					// This CRLF ends the audio content before the next boundary line. The image
					// content is ended by the CRLF that opens the closing delimiter.
					os.write("\r\n".getBytes());

					StringBuffer buffer2 = new StringBuffer();
					buffer2.append("--" + boundary + "\r\n");
					buffer2.append("Content-Disposition: form-data; name=\"image\"; filename=\"image.dat\"\r\n");
					buffer2.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
					os.write(buffer2.toString().getBytes());
					// 图片
					if (image != null) {
						os.write(image);
					}

					StringBuffer buffer3 = new StringBuffer();
					buffer3.append("\r\n--" + boundary + "--\r\n");
					os.write(buffer3.toString().getBytes());

					os.flush();

					// getResponseCode sends the request if it has not been sent yet, then blocks
					// until the status line arrives.
					int statusCode = con.getResponseCode();

					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// The whole reply is read into memory in 1 KB chunks, then decoded with
						// the platform default charset.
						InputStream is = con.getInputStream();
						con.setReadTimeout(2000);
						con.connect();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while (-1 != (len = is.read(buffer))) {
							baos.write(buffer, 0, len);
						}
						String response = baos.toString();
						
						// The reply must be a single JSON object. Anything else throws
						// JSONException, which is reported as 1006.
						JSONObject js = new JSONObject(response);
						
						TrafficMessage trafficMessage = new TrafficMessage();

						UserBrief sender = new UserBrief();
						// sender and road default to empty objects when they are absent or JSON
						// null. They are set on the message after TrafficMessage.create builds it
						// from the same object.
						if (js.has("sender") && !js.isNull("sender")) {
							sender = UserBrief.create(js.getJSONObject("sender"));
						}
						RoadInformation road = new RoadInformation();
						if (js.has("road") && !js.isNull("road")) {
							road = RoadInformation.create(js.getJSONObject("road"));
						}
						trafficMessage = TrafficMessage.create(js);
						trafficMessage.setSender(sender);
						trafficMessage.setRoad(road);
						
						if (handler != null) {
							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = trafficMessage;
							handler.sendMessage(msg);
						} else {
							if (_view != null) {
								_view.sendTrafficMessageSuccess(trafficMessage);
							}
						}
						break;
					// Any status other than 200 is reported with the status itself as the code.
					default:
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = statusCode;
							handler.sendMessage(msg);
						} else {
							if (_view != null) {
								_view.sendTrafficMessageFailed(statusCode);
							}
						}
						break;
					}

				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						if (_view != null) {
							_view.sendTrafficMessageFailed(1002);
						}
					}
				} catch (JSONException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						if (_view != null) {
							_view.sendTrafficMessageFailed(1006);
						}
					}
				} finally {
					// The output stream is closed on success and after a failure alike; an error
					// while closing is only printed.
					if (os != null) {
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
