/*
 * Builds a PROMOTION Trigger for an account and writes the given coupon code straight into the
 * Trigger's couponcode field.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Promotion_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.PROMOTION;

	public Promotion_Trigger(AccountPublicView account, String couponcode) {
		trigger = new Trigger(account, GameTrigger.PROMOTION);
		trigger.couponcode = couponcode;
	}

	public Trigger getTrigger() {
		return trigger;
	}

}
