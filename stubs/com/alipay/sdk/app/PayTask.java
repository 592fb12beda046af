/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app; not the real SDK, which runs Alipay's own
 * payment screens and servers). A billing stand-in that answers cancelled unless a test's own call
 * says otherwise: pay returns "resultStatus={6001};memo={用户取消};result={}" unless a test called
 * answerPaidForTests(true), then "resultStatus={9000};memo={};result={<orderInfo>&success="true"}".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean answerPaid = false;

	/** For tests only: true makes later payments answer paid (9000), false cancelled again. */
	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once; the real pay blocks, so it must run off the main thread.
	 */
	public String pay(String orderInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
