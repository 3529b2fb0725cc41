package com.fenrovex.integration.risepay.domain;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Map;

/**
 * Gateway settle (capture) result parsed from a form-encoded "key=value&key=value" body, plus the
 * raw request and response kept for logging and any transport error.
 */
public class CreditCardSettle {

	private String transactionId;

	private String amount;

	private String resultId;

	private String resultMessage;

	private String responseCode;

	private String responseMessage;

	private String referenceNumber;

	private String rawRequest;

	private String rawResponse;

	/**
	 * Set only by callers; parseResponse leaves it and rawRequest unchanged.
	 */
	private String errorMessage;

	/**
	 * Stores the raw body first, then reads the same keys as an authorization result. Missing keys
	 * and blank values become null; values are trimmed and not URL-decoded.
	 */
	public void parseResponse(String formData) {
		// The raw body is kept before parsing, so it is still there if the split below throws.
		setRawResponse(formData);
		// Entries are trimmed and empty ones from "&&" are dropped. A null body, a repeated key,
		// an entry with no "=" or a value that holds "=" makes the split throw. "Amount= 10.00 "
		// gives " 10.00", which value() trims to "10.00".
		final Map<String, String> data = Splitter.on('&').trimResults().omitEmptyStrings().withKeyValueSeparator("=").split(formData);
		this.transactionId = value(data, "TransactionID");
		this.amount = value(data, "Amount");
		this.resultId = value(data, "ResultID");
		this.resultMessage = value(data, "ResultMessage");
		this.responseCode = value(data, "ResponseCode");
		this.responseMessage = value(data, "ResponseMessage");
		this.referenceNumber = value(data, "ReferenceNumber");
	}

	private static String value(Map<String, String> data, String key) {
		final String value = data.get(key);
		// "ResultMessage=" gives null, the same as a missing key. A value like "%20" is kept as
		// is.
		return value == null ? null : Strings.emptyToNull(value.trim());
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getAmount() {
		return amount;
	}

	public String getResultId() {
		return resultId;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getRawRequest() {
		return rawRequest;
	}

	public void setRawRequest(String rawRequest) {
		this.rawRequest = rawRequest;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
