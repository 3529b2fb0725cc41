/*
 * Wraps a Trigger built for one account and tagged ACH_SETUP; the static gt exposes that same
 * GameTrigger without an instance.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class ACH_Setup_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.ACH_SETUP;

	public ACH_Setup_Trigger( AccountPublicView account) {
		trigger = new Trigger(account, GameTrigger.ACH_SETUP);
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
