/*
 * Builds a RATE_DOTCOM Trigger for an account and stores the Integer rating on it as passed, null
 * included.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Rated_DotCom_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.RATE_DOTCOM;


	public Rated_DotCom_Trigger( AccountPublicView account, Integer rating) {
		trigger = new Trigger(account, GameTrigger.RATE_DOTCOM);
		trigger.rating = rating;
	}

	public Trigger getTrigger() {
		return trigger;
	}

}
