// Stand-in for the Wemart SDK's JS bridge WebView: a plain WebView. It does not load Wemart's remote
// bridge script, so the page raises no events to the registered handlers and callAPI answers null.
package cn.wemart.sdk.app.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WemartJSBridgeWebView extends WebView {

	public WemartJSBridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initContext(String bridgeJsUrl) {
	}

	public void registerEvent(String name, WemartJSBridgeHandler handler) {
	}

	public void callAPI(String name, final WemartJSBridgeCallBack callBack) {
		post(() -> callBack.onCallBack(null));
	}
}
