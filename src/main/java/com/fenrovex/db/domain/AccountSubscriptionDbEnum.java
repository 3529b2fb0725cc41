/*
 * Names the four subscription tiers, free or premium, for users and for parents.
 */
package com.fenrovex.db.domain;

public enum AccountSubscriptionDbEnum {
	USER_FREE,
	USER_PREMIUM,
	PARENT_FREE,
	PARENT_PREMIUM;
}
