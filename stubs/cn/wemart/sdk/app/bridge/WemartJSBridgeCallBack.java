// Stand-in for the Wemart SDK's JS bridge: receives an answer passed across the bridge.
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeCallBack {

	void onCallBack(String data);
}
