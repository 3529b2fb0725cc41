package com.fenrovex.domain.common;

/**
 * Lifecycle states of a funding plan. The names match FundingPlanDbStatusEnum and
 * BillDtoStatusEnum, as the mappers convert between them by name.
 */
public enum FundingPlanStatusEnum {
	/**
	 * Renaming or adding a constant needs the same change in both enums named above.
	 */
	DRAFT,
	PENDING,
	ACTIVE,
	INACTIVE,
	DELETED,
	COMPLETED
}
