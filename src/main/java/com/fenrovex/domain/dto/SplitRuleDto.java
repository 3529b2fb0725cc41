/*
 * Describes one share of a split: the account it belongs to, a fixed amount or a percentage,
 * whether it funds automatically, its approval status, what has been paid so far, and an optional
 * instrument and invitation. Jackson writes the annotated getters, omits nulls and ignores unknown
 * input fields. Every field has a public setter, so callers can fill the object piece by piece
 * after the no-arg constructor.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SplitRuleDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Any value can be set through setStatus; this class enforces no order between the states.
	 */
	public enum Status {
		PENDING,
		APPROVED,
		DECLINED,
		REQUESTING_REMOVAL,
	}
	
	private String id;
	private AccountDto account;
	// for attaching invitation info to the response
	private InvitationDto invitation;
	private Amount amount;
	private Double percentage;
	private Boolean autoFund;
	private Status status;
	private Amount amountPaid;
	private InstrumentDto instrument;
	
	public SplitRuleDto() {
		super();
	}
	
	/**
	 * The percentage parameter is a primitive double, so this constructor always leaves a non-null
	 * percentage. amountPaid, invitation and instrument stay null, and JSON leaves them out until
	 * they are set.
	 */
	public SplitRuleDto(String id, AccountDto account, Amount amount, double remainingPercentage, Status status, Boolean autoFund) {
		this.id = id;
		this.account = account;
		this.amount = amount;
		this.percentage = remainingPercentage;
		this.status = status;
		this.autoFund = autoFund;
	}

	@JsonProperty
	public String getId() {
		return id;
	}

	@JsonProperty
	public AccountDto getAccount() {
		return this.account;
	}

	@JsonProperty
	public Amount getAmount() {
		return amount;
	}

	@JsonProperty
	public Double getPercentage() {
		return percentage;
	}

	@JsonProperty
	public Status getStatus() {
		return status;
	}

	@JsonProperty
	public Boolean getAutoFund() {
		return autoFund;
	}

	@JsonProperty
	public Amount getAmountPaid() {
		return amountPaid;
	}
	
	public void setAmountPaid(Amount amount) {
		this.amountPaid = amount;
	}
	
	public void setAutoFund(Boolean autoFund) {
		this.autoFund = autoFund;
	}
	
	@JsonProperty
	public InvitationDto getInvitation() {
		return invitation;
	}

	@Override
	public String toString() {
		// The instrument appears only as its id. A null account, status or instrument prints as an
		// empty string, and invitation and amountPaid are not printed.
		return MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("accountDto", account != null ? account.toString() : "")
			.add("amount", amount)
			.add("percentage", percentage)
			.add("autoFund", autoFund)
			.add("status", status == null ? "" : status.toString())
			.add("instrumentId", instrument != null ? instrument.getId() : "")
			.toString();
	}
	
	public void setInvitation(InvitationDto invitation) {
		this.invitation = invitation;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setAccount(AccountDto account) {
		this.account = account;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public InstrumentDto getInstrument() {
		return instrument;
	}

	public void setInstrument(InstrumentDto instrument) {
		this.instrument = instrument;
	}
}
