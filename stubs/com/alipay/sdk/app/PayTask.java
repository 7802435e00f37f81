// Stand-in for the Alipay SDK's payment task: no payment service is reached. It answers unpaid
// (resultStatus 6001) unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public Map<String, String> pay(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
		return result;
	}
}
