/*
 * Lists the eight states a funding instance can take, including the payout outcomes.
 */
package com.fenrovex.domain.common;

public enum FundingInstanceStatusEnum {
	ON_HOLD,
	ACTIVE,
	FUNDING,
	PAYOUT_INITIATED,
	PAYOUT_SUCCESSFUL,
	PAYOUT_FAILED,
	ABANDONED,
	FUNDED
}
