/*
 * Audited JPA entity holding one account's balance, keyed by that account through a one-to-one
 * link. It stores a money value and the millisecond timestamp of its last change. A new instance
 * starts with a zero USD MoneyDbObject and the current UTC time. Two methods add a transaction's
 * amount: applyAccountTransaction silently ignores null or mismatched input, while
 * adjustByAccountTransaction throws on a different currency or a negative result and refreshes the
 * timestamp.
 */
package com.fenrovex.db.domain;

import com.amazonaws.services.codedeploy.model.InvalidOperationException;
import com.fenrovex.utils.DateTimeUtil;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "account_balances")
public class AccountBalanceDbObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AccountDbObject account;
	private Long updatedTimestamp;

	private MoneyDbObject balance = new MoneyDbObject(0L, CurrencyDbEnum.USD);

	public AccountBalanceDbObject() {
		super();
		// The timestamp is set at construction so the non-null updated_timestamp column has a
		// value even before any adjustment.
		this.updatedTimestamp = DateTimeUtil.nowUtc().getMillis();
	}

	@Column(name = "updated_timestamp", nullable = false)
	public Long getUpdatedTimestamp() {
		return this.updatedTimestamp;
	}

	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Id
	@OneToOne
	@JoinColumn(name = "account_id", nullable = false, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	@Embedded
	public MoneyDbObject getBalance() {
		return this.balance;
	}

	public void setBalance(MoneyDbObject accountBalance) {
		this.balance = accountBalance;
	}

	/**
	 * Only balance and updatedTimestamp take part, not account, so balances of two accounts with
	 * the same money and timestamp hash and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.balance == null) ? 0 : this.balance.hashCode());
		result = prime * result + ((this.updatedTimestamp == null) ? 0 : this.updatedTimestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountBalanceDbObject other = (AccountBalanceDbObject) obj;
		if (this.balance == null) {
			if (other.balance != null)
				return false;
		} else if (!this.balance.equals(other.balance))
			return false;
		if (this.updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!this.updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}

	public void applyAccountTransaction(AccountTransactionsDbObject acctTxn) {
		if (acctTxn == null)
			return;
		MoneyDbObject adjustment = acctTxn.getAmount();
		if (adjustment == null)
			return;
		MoneyDbObject balance = this.balance;
		if (balance == null) {
			// With no balance yet, the transaction's own MoneyDbObject becomes the balance, so
			// later additions change that shared object.
			this.balance = adjustment;
		} else {
			// A missing or mismatched currency leaves the balance unchanged and raises no error.
			if (adjustment.getCurrency() == null || !adjustment.getCurrency().equals(balance.getCurrency()))
				return;
			balance.setAmountAsMicros(balance.getAmountAsMicros() + adjustment.getAmountAsMicros());
		}
	}

	public void adjustByAccountTransaction(AccountTransactionsDbObject accountTransaction) {
		if (getBalance().getCurrency().equals(accountTransaction.getAmount().getCurrency())) {
			
			// E.g. 1,000,000 micros plus -1,500,000 gives -500,000, which throws and leaves the
			// balance as it was.
			Long newAmount=balance.getAmountAsMicros() + accountTransaction.getAmount().getAmountAsMicros();
			if(newAmount<0) {
				throw new InvalidOperationException("Not enough money for this operation.");
			}
			
			getBalance().setAmountAsMicros(newAmount);
			// Only this path refreshes the timestamp; applyAccountTransaction leaves it as it was.
			setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
		} else {
			throw new UnsupportedOperationException("Cannot adjust balance by a different currency.");
		}
	}

}
