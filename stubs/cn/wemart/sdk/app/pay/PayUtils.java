// Stand-in for the Wemart SDK's pay helpers: the shop's order string is already the pay request.
package cn.wemart.sdk.app.pay;

public class PayUtils {

	public static String getPayInfo(String orderInfo) {
		return orderInfo;
	}
}
