/*
 * Parses a payment result string of the form key={value};key={value} into three fields inside the
 * constructor and exposes them through getters. toString rebuilds the same format and prints null
 * for any key that was absent.
 */
package io.cloud.treatme.platform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	/**
	 * A value runs lazily up to the first closing brace that is followed either by ";" plus
	 * another known key and "={", or by an optional ";" at the end, so braces inside a value
	 * survive. DOTALL lets values span lines.
	 */
	private static final Pattern ITEM = Pattern.compile(
			"(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// Each match fills one field, and a repeated key keeps its last value.
		while (m.find()) {
			String key = m.group(1);
			if ("resultStatus".equals(key)) {
				resultStatus = m.group(2);
			} else if ("memo".equals(key)) {
				memo = m.group(2);
			} else {
				result = m.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
