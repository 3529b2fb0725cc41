/*
 * Creates a Trigger for the given account tagged BILL_CREATED and returns it from getTrigger; gt
 * holds the same tag statically.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Bill_Created_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.BILL_CREATED;

	public Bill_Created_Trigger(AccountPublicView account) {
		trigger = new Trigger(account, GameTrigger.BILL_CREATED);
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
