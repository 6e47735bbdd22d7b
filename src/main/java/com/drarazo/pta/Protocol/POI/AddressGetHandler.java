/*
 * Looks up an address string for a coordinate pair with a GET request on a new background thread,
 * then hands the result to an IAddressGetView. A 200 reply with a non-empty body is passed through
 * unparsed as the address text. An empty body, a non-200 status, or an HTTP or I/O exception
 * becomes an int failure code. With a Looper, outcomes are posted as Messages to that Looper's
 * thread; otherwise the view is called on the worker thread.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AddressGetHandler {
	/**
	 * Each %.6f rounds a coordinate to six decimals, so x 116.4 and y 39.9 give
	 * "x=116.400000&y=39.900000".
	 */
	static final String ADDRESS_GET_URI = "/location/address?x=%.6f&y=%.6f&offset=%d";

	static final int FAILED = 2;

	public static final int MAP_LCOATION = 0;
	public static final int GPS_LOCATION = 1;
	static final int SUCCESS = 1;
	protected IAddressGetView _view = null;
	/**
	 * Stays null with the one-argument constructor, which selects direct view calls on the worker
	 * thread.
	 */
	protected Handler handler = null;

	public AddressGetHandler(IAddressGetView view) {
		this._view = view;
	}

	public AddressGetHandler(IAddressGetView view, final Looper looper) {
		this._view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if(_view != null)
						_view.getAddressSuccess( (String) msg.obj);
					break;
				case FAILED:
					if(_view != null)
						_view.getAddressFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}
	
	public void getAddress(double x, double y) {
		// The public entry point always sends the index of OffSetParams.OFFSETTED_DATA as the
		// offset query value.
		getAddress(x, y, OffSetParams.OFFSETTED_DATA.index);
	}
	
	private void getAddress(final double x, final double y, final int offset) {

		Thread thread = new Thread() {
			public void run() {
				// Coordinates must use a '.' decimal separator regardless of device locale.
				String uri = String.format(Locale.US, HttpProtocol.SERVICE_HOST
						+ ADDRESS_GET_URI, x, y,offset);

				HttpGet httpGet = new HttpGet(uri);

				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type",
						"application/json;charset=utf-8");

				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int stateCode = httpResponse.getStatusLine().getStatusCode();

					if (stateCode == HttpStatus.SC_OK) {

						byte[] resMsg = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 reply with an empty body still counts as failure, with its code
						// taken from HttpProtocol.getResponseErrorCode.
						if(resMsg.length == 0)
						{
							int errCode = HttpProtocol.getResponseErrorCode(httpResponse);
							if(handler != null)
							{
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = errCode;
								handler.sendMessage(msg); 
							}
							else
								_view.getAddressFailed(errCode);
						}
						else
						{
							String addr = new String(resMsg, 0, resMsg.length);
							if(handler != null)
							{
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = addr;
								handler.sendMessage(msg); 
							}
							else
								_view.getAddressSuccess(addr);
						}

					} else {
						if(handler != null)
						{
							Message msg = new Message();
							msg.what = FAILED;
							// The HTTP status itself, such as 500, is the failure code.
							msg.arg1 = stateCode;
							handler.sendMessage(msg); 
						}
						else
							_view.getAddressFailed(stateCode);
					}

				} catch (ClientProtocolException e) {
					if(handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
						// Caught before the IOException branch because it is a subclass, so it
						// reports 1003 instead of 1002.
						msg.arg1 = 1003;
						handler.sendMessage(msg); 
					}
					else
						_view.getAddressFailed(1003);
				} catch (IOException e) {
					if(handler != null)
					{
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg); 
					}
					else
						_view.getAddressFailed(1002);

				}

			}
		};

		thread.start();

	}
}
