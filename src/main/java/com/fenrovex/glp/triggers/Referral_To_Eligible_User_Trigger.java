/*
 * Builds a REFERRAL_TO_ELIGIBLE_USER Trigger carrying a coupon code and a household id.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.glp.rules.GameTrigger;

public class Referral_To_Eligible_User_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.REFERRAL_TO_ELIGIBLE_USER;

	/**
	 * household must be non-null, since its getId is called after the coupon code is stored.
	 */
	public Referral_To_Eligible_User_Trigger(AccountPublicView account, String coponcode, HouseholdDto household) {
		trigger = new Trigger(account, GameTrigger.REFERRAL_TO_ELIGIBLE_USER);
		trigger.couponcode = coponcode;
		trigger.setHouseholdid(household.getId());
	}

	public Trigger getTrigger() {
		return trigger;
	}

}
