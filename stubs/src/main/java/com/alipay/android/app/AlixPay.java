/* Stand-in for the Alipay app (package com.alipay.android.app, can't be had here), which takes an
 * order string and answers with its result string. It answers unpaid (6001, the user cancelled)
 * unless a test's own call to setPaid has made it pay. */
package com.alipay.android.app;

public class AlixPay {

	private static volatile boolean paid;

	/**
	 * Whether later payments succeed; false (unpaid) until a test sets it.
	 */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Pays orderInfo and answers "resultStatus={code};memo={text};result={text}": 9000 with the
	 * order when paid, 4001 for an empty order, otherwise 6001.
	 */
	public static String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4001};memo={数据格式不正确};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
		}
		return "resultStatus={9000};memo={操作成功};result={" + orderInfo + "&success=\"true\"}";
	}
}
