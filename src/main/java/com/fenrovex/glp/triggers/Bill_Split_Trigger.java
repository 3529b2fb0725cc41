/*
 * Creates a Trigger tagged BILL_SPLIT for the given account, carrying no other data; gt exposes
 * the tag statically.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Bill_Split_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.BILL_SPLIT;

	public Bill_Split_Trigger(AccountPublicView account) {
		trigger = new Trigger(account, GameTrigger.BILL_SPLIT);
	}

	public Trigger getTrigger() {
		return trigger;
	}

}
