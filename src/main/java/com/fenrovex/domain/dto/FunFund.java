/*
 * Represents a savings goal: its id, name and image URL, the recipient it pays out to, the target
 * amount and current balance, a due date, split rules, a lifecycle status and a liquidation
 * permission request. Instances are built only through the ten-argument constructor, usually by
 * way of Builder. They expose getters marked for JSON output but no setters. toString prints every
 * field and replaces most nulls with an empty string.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * <p>
 * Represents a "savings goal".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunFund extends BaseJsonObject implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public enum Status {
		/** Savings goal created. */
		PENDING,
		/** Acceptance Permission granted. */
		ACTIVE,
		/** Liquidation Permission granted. */
		COMPLETED
	}
	
	
	
	private String id;
	private String displayName;
	private String imageUrl; 
	private Recipient payToRecipient;
	private Amount goalAmount;
	private Amount balance;
	private DateTime dueDate;
	private List<SplitRuleDto> splitRules;
	private Status status;
	private PermissionRequest liquidatePermissionRequest;

	public FunFund() {
		super();
	}
	
	/**
	 * The parameter order differs from the field order: dueDate comes before splitRules and
	 * balance comes last, so positional calls must follow this signature rather than the field
	 * list. Lists and other objects are stored by reference.
	 */
	public FunFund(String id, String displayName, String imageUrl, Recipient payToRecipient, Amount goalAmount, DateTime dueDate, List<SplitRuleDto> splitRules, Status status, PermissionRequest liquidatePermissionRequest, Amount balance) {
		super();
		this.id = id;
		this.displayName = displayName;
		this.imageUrl = imageUrl;
		this.payToRecipient = payToRecipient;
		this.goalAmount = goalAmount;
		this.dueDate = dueDate;
		this.splitRules = splitRules;
		this.status = status;
		this.liquidatePermissionRequest = liquidatePermissionRequest;
		this.balance = balance;
	}
	
	
	
	@JsonProperty
	public String getId() {
		return id;
	}

	@JsonProperty
	public String getDisplayName() {
		return displayName;
	}

	@JsonProperty
	public String getImageUrl() {
		return imageUrl;
	}

	@JsonProperty
	public Recipient getPayToRecipient() {
		return payToRecipient;
	}

	@JsonProperty
	public Amount getGoalAmount() {
		return goalAmount;
	}

	@JsonProperty
	public DateTime getDueDate() {
		return dueDate;
	}

	@JsonProperty
	public List<SplitRuleDto> getSplitRules() {
		return splitRules;
	}

	@JsonProperty
	public Status getStatus() {
		return status;
	}

	@JsonProperty
	public PermissionRequest getLiquidatePermissionRequest() {
		return liquidatePermissionRequest;
	}
	
	



	@JsonProperty
	public Amount getBalance() {
		return balance;
	}

	/**
	 * id, displayName, imageUrl and status are added as they are, so a null there prints as
	 * "null", while the other fields print "" when null. splitRules are joined with commas;
	 * Guava's Joiner throws NullPointerException on a null element, so every entry must be
	 * non-null for this call to succeed.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("displayName", displayName)
				.add("imageUrl", imageUrl)
				.add("payToRecipient", payToRecipient != null ? payToRecipient.toString() : "")
				.add("goalAmount", goalAmount != null ? goalAmount.toString() : "")
				.add("dueDate", dueDate != null ? dueDate.toString() : "")
				.add("splitRules", splitRules != null ? Joiner.on(",").join(splitRules) : "")
				.add("status", status)
				.add("liquidatePermissionRequest", liquidatePermissionRequest != null ? liquidatePermissionRequest.toString() : "")
				.add("balance", balance != null ? balance.toString() : "")
				.toString();
	}
	
	/**
	 * Mirrors FunFund's fields, all starting as null. Unlike CardInstrument.Builder, it has no
	 * copying constructor, so every field you want must be set on a fresh Builder.
	 */
	public static class Builder {
		private String id;
		private String displayName;
		private String imageUrl; 
		private Recipient payToRecipient;
		private Amount goalAmount;
		private DateTime dueDate;
		private List<SplitRuleDto> splitRules;
		private FunFund.Status status;
		private PermissionRequest liquidatePermissionRequest;
		private Amount balance;
		
		
		
		public Builder() {
			super();
		}
		
		public Builder id(String id) {
			this.id = id;
			return this;
		}

		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
		
		public Builder imageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
		
		public Builder payToRecipient(Recipient payToRecipient) {
			this.payToRecipient = payToRecipient;
			return this;
		}
		
		public Builder goalAmount(Amount goalAmount) {
			this.goalAmount = goalAmount;
			return this;
		}

		public Builder dueDate(DateTime dueDate) {
			this.dueDate = dueDate;
			return this;
		}

		public Builder splitRules(List<SplitRuleDto> splitRules) {
			this.splitRules = splitRules;
			return this;
		}

		public Builder status(FunFund.Status status) {
			this.status = status;
			return this;
		}

		public Builder liquidatePermissionRequest(PermissionRequest liquidatePermissionRequest) {
			this.liquidatePermissionRequest = liquidatePermissionRequest;
			return this;
		}

		public Builder balance(Amount balance) {
			this.balance = balance;
			return this;
		}
		
		/**
		 * Passes the fields in the constructor's own order, with balance last. Unset fields arrive
		 * as null and are left out of the result's JSON.
		 */
		public FunFund build() {
			return new FunFund(id, displayName, imageUrl, payToRecipient, goalAmount, dueDate, splitRules, status, liquidatePermissionRequest, balance);
		}
		
	}
	
}
