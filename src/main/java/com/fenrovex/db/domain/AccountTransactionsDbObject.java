/*
 * Maps one account balance change to the account_transactions table, and Envers keeps its revision
 * history. Each row needs an account, may link a payment, and embeds a money amount.
 * createReversal copies an existing row's account and payment and negates its amount. The id is a
 * uuid2 string assigned on insert, and both timestamps are required columns.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * One signed change to an account's balance, made by a payment: negative amounts debit the
 * account, positive ones credit it.
 */
@Entity
@Audited
@Table(name = "account_transactions")
public class AccountTransactionsDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private AccountDbObject account;
	private PaymentDbObject payment;
	private MoneyDbObject amount;

	/**
	 * Builds an unsaved transaction that undoes the given one: same account and payment, negated
	 * amount.
	 */
	public static AccountTransactionsDbObject createReversal(AccountTransactionsDbObject original) {
		AccountTransactionsDbObject reversal = new AccountTransactionsDbObject();
		reversal.setAccount(original.getAccount());
		reversal.setPayment(original.getPayment());
		// Same currency, opposite sign: an original of -2500000 micros becomes +2500000, so the
		// pair nets to zero. An original with a null amount throws NullPointerException here.
		reversal.setAmount(new MoneyDbObject(-original.getAmount().getAmountAsMicros(),
				original.getAmount().getCurrency()));
		// The id is not copied, so the reversal is saved as a new row and the original stays
		// unchanged.
		reversal.setCreateProperties();
		return reversal;
	}

	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Not null in the mapping; a save without a created time fails.
	 */
	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Override
	@Column(nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * Many transactions can reference one account; account_id is required, so every transaction
	 * needs an account.
	 */
	@ManyToOne
	@JoinColumn(name = "account_id", nullable = false)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * payment_id may be null, so the schema allows transactions that have no payment.
	 */
	@ManyToOne
	@JoinColumn(name = "payment_id", nullable = true)
	public PaymentDbObject getPayment() {
		return payment;
	}

	public void setPayment(PaymentDbObject payment) {
		this.payment = payment;
	}

	/**
	 * Embedded: the money fields are stored as columns of this table rather than in a row of their
	 * own.
	 */
	@Embedded
	public MoneyDbObject getAmount() {
		return amount;
	}

	public void setAmount(MoneyDbObject amount) {
		this.amount = amount;
	}
}
