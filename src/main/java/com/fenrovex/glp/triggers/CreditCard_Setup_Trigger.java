/*
 * Creates a Trigger tagged CREDITCARD_SETUP for one account with no extra data, reachable through
 * getTrigger; gt carries the tag statically.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class CreditCard_Setup_Trigger {
	Trigger trigger;

	public static GameTrigger gt = GameTrigger.CREDITCARD_SETUP;

	public CreditCard_Setup_Trigger(AccountPublicView account) {
		trigger = new Trigger(account, GameTrigger.CREDITCARD_SETUP);
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
