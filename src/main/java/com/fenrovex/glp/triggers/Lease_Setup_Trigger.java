/*
 * Builds a LEASE_SETUP Trigger carrying the household id from hh; hh must be non-null because the
 * constructor calls its getId.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.glp.rules.GameTrigger;

public class Lease_Setup_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.LEASE_SETUP;

	public Lease_Setup_Trigger( AccountPublicView account,HouseholdDto hh) {
			trigger = new Trigger(account, GameTrigger.LEASE_SETUP);
			trigger.setHouseholdid(hh.getId());
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
