/*
 * Creates a Trigger tagged ELECTRIONIC_LEASE_SETUP for one account with nothing else attached; gt
 * exposes the same tag for static use.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Electronic_Lease_Setup_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.ELECTRIONIC_LEASE_SETUP;

	public Electronic_Lease_Setup_Trigger( AccountPublicView account) {
			trigger = new Trigger(account, GameTrigger.ELECTRIONIC_LEASE_SETUP);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
