/*
 * Server endpoints, timeouts and a version string kept as static settings, plus a factory for
 * Apache HTTP clients. initialize replaces the radio and auth hosts, and getResponseErrorCode
 * turns the server's error header into an ErrorCode value.
 */
package com.drarazo.protocol;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpProtocol {

	public static String RadioHost = "http://radio1.fmapp.example/Radio";
	public static String RadioHostTest = "http://radio1.fmapp.example/Radio";
	public static String AuthHost = "http://radio1.fmapp.example/Auth";

	public static final String PINGSERVERURL = "http://radio1.fmapp.example/Radio/action/pingpp/1charge";
	public static final String RADIOACTION = "http://radio1.fmapp.example/actions/app-3.5.3/discover-3.5.4/";
	public static final String RADIONEWS = "http://radio1.fmapp.example/actions/app/muiPlus/";
	public static String helpweb = "http://radio1.fmapp.example/actions/app/help/";
	public static String officialweb = "http://official.fmapp.example/";
	public static String weiboweb = "http://weibo.com/u/0000000000";	
	
	/**
	 * HISTORY and LATEST have the same values as ORIENT_HIST and ORIENT_LATEST, 0 and 1.
	 */
	public static final int HISTORY = 0;
	public static final int LATEST  = 1;

	public static final int ORIENT_HIST    = 0;
	public static final int ORIENT_LATEST  = 1;
	
	public static int TIMEOUT_RESOURCE_UPLOAD      = 60000;
	public static int DEFAULT_TIMEOUT = 3000;

	public static  String Version = "356" ;
	public static String LiveVadioPath = "rtmp://cdn.live.360.cn/live_camera/00000000000" ;
	
	/**
	 * Only RadioHost and AuthHost change here; the other address fields keep their own values.
	 */
	public static void initialize(final String RadioHost,final String AuthHost) {
		HttpProtocol.RadioHost = RadioHost;
		HttpProtocol.AuthHost = AuthHost;
	}
	public static String SendPrizePath = "http://radio.fmapp.example/actions/app/reward/index.html";

	public static int getResponseErrorCode(HttpResponse response) {
		int errorcode = ErrorCode.SUCCESS;
		Header[] headers = response.getHeaders(ErrorCode.HEADER);
		// With no errorcode header the result stays SUCCESS (0). Only the first header is read,
		// and a non-numeric value makes Integer.parseInt throw NumberFormatException to the
		// caller.
		if (headers != null && headers.length > 0) {
			String value = headers[0].getValue();
			errorcode = Integer.parseInt(value);
		}
		return errorcode;
	}

	public static DefaultHttpClient getDefaultHttpClient() {
		HttpParams my_httpParams = new BasicHttpParams();
		// Each call returns a new client that allows 3000 ms to connect and 10000 ms for socket
		// reads.
		HttpConnectionParams.setConnectionTimeout(my_httpParams,
				3000);
		HttpConnectionParams.setSoTimeout(my_httpParams, 10000);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(my_httpParams);
		return defaultHttpClient;
	}
}
