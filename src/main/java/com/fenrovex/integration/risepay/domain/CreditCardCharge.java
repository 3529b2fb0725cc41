/*
 * Parses a card charge reply, an ampersand-separated key=value string, into seven fields in the
 * constructor; the getters then return those values and the setters may replace them. Each value
 * is looked up by exact key, emptied to null, then trimmed and emptied to null again, so missing,
 * empty and blank values all read as null. Unlike CreditCardAuth it keeps no copy of the raw text.
 */
package com.fenrovex.integration.risepay.domain;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Map;

public class CreditCardCharge {
	private String transactionId;

	private String referenceNumber;

	private String authorizationCode;

	private String resultId;

	private String resultMessage;

	private String responseCode;

	private String responseMessage;

	public CreditCardCharge(String formData) {

		// Pairs are trimmed and empty ones dropped, but keys and values themselves are not
		// trimmed; a pair lacking '=', holding two, or a repeated key makes split throw
		// IllegalArgumentException, so construction fails.
		final Map<String, String> data = Splitter.on('&').trimResults().omitEmptyStrings().withKeyValueSeparator("=").split(formData);

		this.transactionId = Strings.emptyToNull(data.get("TransactionID"));
		this.referenceNumber= Strings.emptyToNull(data.get("ReferenceNumber"));
		this.authorizationCode= Strings.emptyToNull(data.get("AuthorizationCode"));
		this.resultId = Strings.emptyToNull(data.get("ResultID"));
		this.resultMessage = Strings.emptyToNull(data.get("ResultMessage"));
		this.responseCode= Strings.emptyToNull(data.get("ResponseCode"));
		this.responseMessage = Strings.emptyToNull(data.get("ResponseMessage"));


		// Worked case: "ResponseCode= 00 &..." is trimmed to the pair "ResponseCode= 00", gives "
		// 00" above and "00" here; a value made only of spaces ends as null.
		transactionId = transactionId == null ? null : Strings.emptyToNull(transactionId.trim());
		this.referenceNumber= referenceNumber== null ? null :  Strings.emptyToNull(referenceNumber.trim());
		this.authorizationCode= authorizationCode== null ? null :  Strings.emptyToNull(authorizationCode.trim());
		this.resultId = resultId == null ? null : Strings.emptyToNull(resultId.trim());
		this.resultMessage =	resultMessage == null ? null : Strings.emptyToNull(resultMessage.trim());
		this.responseCode= responseCode == null ? null :  Strings.emptyToNull(responseCode.trim());
		this.responseMessage =	responseMessage== null ? null : Strings.emptyToNull(responseMessage.trim());


	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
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

}
