package com.fenrovex.db.domain;

/**
 * Stored by name in funding_plans, so renaming a constant breaks existing rows.
 */
public enum FundingPlanDbStatusEnum {
	DRAFT, // incomplete initial state, only set when first creating a funding plan,
    // when all required {CASH IN} and {GCBT OUT}, {BILL OUT}, RECIPIENT OUT}, and {ACH OUT} roles are present.
	PENDING,//the accounts and paysources on either side of a funding plan has changed
	
	//when all required {CASH IN} and ({GCBT OUT} or {BILL OUT}) roles are present
	ACTIVE, // accounts created, able to start processing FIs (via algorithm or manually), can still be changed
	INACTIVE,// accounts / paysources deleted, pending new transactions, can still be changed
	DELETED,//marked as deleted, should not be shown, but historical FIs, transactions, etc could reference it.
	/**
	 * COMPLETED carries no meaning here beyond its name.
	 */
	COMPLETED,
}
