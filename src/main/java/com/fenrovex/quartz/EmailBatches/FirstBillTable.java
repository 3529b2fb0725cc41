/*
 * Maps first_bill_table, which holds one Boolean flag per account and is keyed by that account.
 */
package com.fenrovex.quartz.EmailBatches;

import com.fenrovex.db.domain.AccountDbObject;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "first_bill_table")
public class FirstBillTable {

	AccountDbObject user;
	
	Boolean hasSent;

	/**
	 * The account itself is the primary key through the account_id join column, so each account
	 * has at most one row.
	 */
	@Id
	@OneToOne
	@JoinColumn(name = "account_id", nullable = true)
	public AccountDbObject getUser() {
		return user;
	}

	public void setUser(AccountDbObject user) {
		this.user = user;
	}

	public Boolean getHasSent() {
		return hasSent;
	}

	public void setHasSent(Boolean hasSent) {
		this.hasSent = hasSent;
	}
}
