/*
 * Builds a REFERRAL_CONVERTED_FREEMIUM Trigger for an account and passes the coupon code to
 * setCouponcode before getTrigger exposes it.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Referral_To_Freemium_Trigger {
	Trigger trigger;

	public static GameTrigger gt = GameTrigger.REFERRAL_CONVERTED_FREEMIUM;

	public Referral_To_Freemium_Trigger( AccountPublicView account,String couponcode) {
			trigger = new Trigger(account, GameTrigger.REFERRAL_CONVERTED_FREEMIUM);
			trigger.setCouponcode(couponcode);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
