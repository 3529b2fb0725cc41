/*
 * Holds the fields of a card authorization reply, filled by parseResponse from an
 * ampersand-separated key=value string. parseResponse keeps the raw text, splits it into a map,
 * copies ten named values into fields, then trims each one, so absent, empty and whitespace-only
 * values all end up null. The raw request and error message are not touched by parsing and are
 * only set through their setters.
 */
package com.fenrovex.integration.risepay.domain;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Map;

public class CreditCardAuth {

	private String transactionId;

	private String amount;

	private String authorizationCode;

	private String resultId;

	private String resultMessage;

	private String responseCode;

	private String responseMessage;

	private String hostResponseMsg;

	private String referenceNumber;

	private String threeDeeProvider;

	private String rawRequest;

	private String rawResponse;

	private String errorMessage;

	public void parseResponse(String formData) {
		// Stored before splitting, so the raw text is kept even when the split below throws.
		setRawResponse(formData);
		// The outer split trims whole pairs and drops empty ones, but keys and values are split on
		// '=' without trimming, so "Amount =5" gives key "Amount " which the lookups below miss. A
		// pair with no '=' or a second '=', or a repeated key, makes split throw
		// IllegalArgumentException.
		final Map<String, String> data = Splitter.on('&').trimResults().omitEmptyStrings().withKeyValueSeparator("=").split(formData);
		// Lookups are exact and case-sensitive; a missing key gives null, and keys not listed here
		// are ignored. Every field here is overwritten, so a reused instance loses values absent
		// from the new reply.
		this.transactionId = Strings.emptyToNull(data.get("TransactionID"));
		this.amount = Strings.emptyToNull(data.get("Amount"));
		this.authorizationCode = Strings.emptyToNull(data.get("AuthorizationCode"));
		this.resultId = Strings.emptyToNull(data.get("ResultID"));
		this.resultMessage = Strings.emptyToNull(data.get("ResultMessage"));
		this.responseCode = Strings.emptyToNull(data.get("ResponseCode"));
		this.responseMessage = Strings.emptyToNull(data.get("ResponseMessage"));
		this.hostResponseMsg = Strings.emptyToNull(data.get("HostResponseMsg"));
		this.referenceNumber = Strings.emptyToNull(data.get("ReferenceNumber"));
		// Read from key "3DProvider"; exposed through get3dProvider and set3dProvider.
		this.threeDeeProvider = Strings.emptyToNull(data.get("3DProvider"));

		// Second pass trims values the key/value split left untrimmed: "ResultID= 0" gives " 0"
		// above and "0" here, and a value of only spaces becomes "" and then null.
		transactionId = transactionId == null ? null : Strings.emptyToNull(transactionId.trim());
		this.amount = amount == null ? null : Strings.emptyToNull(amount.trim());
		this.authorizationCode = authorizationCode == null ? null : Strings.emptyToNull(authorizationCode.trim());
		this.resultId = resultId == null ? null : Strings.emptyToNull(resultId.trim());
		this.resultMessage = resultMessage == null ? null : Strings.emptyToNull(resultMessage.trim());
		this.responseCode = responseCode == null ? null : Strings.emptyToNull(responseCode.trim());
		this.responseMessage = responseMessage == null ? null : Strings.emptyToNull(responseMessage.trim());
		this.hostResponseMsg = hostResponseMsg == null ? null : Strings.emptyToNull(hostResponseMsg.trim());
		this.referenceNumber = referenceNumber == null ? null : Strings.emptyToNull(referenceNumber.trim());
		this.threeDeeProvider= threeDeeProvider== null ? null : Strings.emptyToNull(threeDeeProvider.trim());
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getHostResponseMsg() {
		return hostResponseMsg;
	}

	public void setHostResponseMsg(String hostResponseMsg) {
		this.hostResponseMsg = hostResponseMsg;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String get3dProvider() {
		return threeDeeProvider;
	}

	public void set3dProvider(String threeDeeProvider) {
		this.threeDeeProvider = threeDeeProvider;
	}

	public String getRawRequest() {
		return rawRequest;
	}

	public void setRawRequest(String rawRequest) {
		this.rawRequest = rawRequest;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}
}
