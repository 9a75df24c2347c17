/*
 * Splits the raw text on ";" and keeps the value of each part that starts with resultStatus or
 * result, using getValue. For null or empty input both fields stay null.
 */
package com.selrivex.server;

/**
 * Alipay's answer text, "resultStatus={9000};memo={...};result={...}", split into the two parts the app reads
 * (the memo is not read).
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested first, because "resultStatus" also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	/** The text between "key={" and the last "}". */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		// Example: for "result={ok}" the prefix "result={" has length 8 and the last "}" is at
		// index 10, so substring(8, 10) gives "ok".
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
