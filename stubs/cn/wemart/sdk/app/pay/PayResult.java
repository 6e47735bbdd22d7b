// Stand-in for the Wemart SDK's pay helpers: reads the status of an Alipay result string
// ("resultStatus={9000};memo={...};result={...}").
package cn.wemart.sdk.app.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {

	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");

	private final String resultStatus;

	/**
	 * A result with no numeric resultStatus counts as failed, "4000".
	 */
	public PayResult(String raw) {
		Matcher m = STATUS.matcher(raw == null ? "" : raw);
		resultStatus = m.find() ? m.group(1) : "4000";
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
