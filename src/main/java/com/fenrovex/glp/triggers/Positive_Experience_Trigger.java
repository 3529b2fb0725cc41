/*
 * Creates a Trigger for the given account tagged RATE_DOTCOM, with no rating attached, and gt
 * holds that same tag.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Positive_Experience_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.RATE_DOTCOM;

	public Positive_Experience_Trigger( AccountPublicView account) {
			trigger = new Trigger(account, GameTrigger.RATE_DOTCOM);
	}

	public Trigger getTrigger() {
			return trigger;
	}


}
