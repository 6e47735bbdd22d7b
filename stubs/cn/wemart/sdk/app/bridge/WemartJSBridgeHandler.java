// Stand-in for the Wemart SDK's JS bridge: a native handler for an event the shop page raises.
package cn.wemart.sdk.app.bridge;

public interface WemartJSBridgeHandler {

	void handler(String data, WemartJSBridgeCallBack callBack);
}
