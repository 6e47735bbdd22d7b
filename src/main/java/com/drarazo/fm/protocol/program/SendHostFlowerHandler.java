/*
 * Formats the flower path from the programme, host and sender ids, then posts it on a new worker
 * thread. The outcome goes through the onSuccess and onFailed that GetReviewsInfoHandler provides.
 * post is protected so that SendProgramFlowerHandler can reuse the same request with its own path.
 */
package com.drarazo.fm.protocol.program;

import android.os.Looper;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a flower from a user to a host of a programme. The raw body, a ReviewsResult, goes to the
 * listener the way GetReviewsInfoHandler hands over its body.
 */
public class SendHostFlowerHandler extends GetReviewsInfoHandler {
	/**
	 * Slots are filled in order: programme id, host id, sender uid. For example,
	 * SendHostFlower("12","7","99") gives /great/commons_great/dj?pid=12&djid=7&uid=99.
	 */
	static final String URI_HOST = "/great/commons_great/dj?pid=%s&djid=%s&uid=%s";

	public SendHostFlowerHandler(CommonGeneralListener<String> listener, Looper looper) {
		super(listener, looper);
	}

	public void SendHostFlower(String programId, String djUid, String fromUid) {
		post(String.format(Locale.CHINA, URI_HOST, programId, djUid, fromUid));
	}

	/** Posts to RadioHost + path on a new thread. */
	protected void post(final String path) {
		// The request blocks, so it runs off the caller's thread. onSuccess and onFailed are
		// therefore called from this new thread.
		new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(HttpProtocol.RadioHost + path);
				httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8");
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					int resultCode = httpResponse.getStatusLine().getStatusCode();
					// The body is read in full before the status is looked at, whatever the status
					// turns out to be.
					byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
					if (resultCode != HttpStatus.SC_OK) {
						onFailed(resultCode);
					} else if (responseByte.length == 0) {
						onFailed(HttpProtocol.getResponseErrorCode(httpResponse));
					} else {
						onSuccess(new String(responseByte, "UTF-8"));
					}
				} catch (IOException e) {
					// Network and read errors report the fixed code 1002 rather than an HTTP
					// status.
					onFailed(1002);
				}
			}
		}.start();
	}
}
