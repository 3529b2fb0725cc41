/*
 * Creates a PREFUNDED Trigger for one account carrying no other data; getTrigger returns it and gt
 * holds the tag.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Prefunded_Trigger {
	Trigger trigger;

	public static GameTrigger gt = GameTrigger.PREFUNDED;

	public Prefunded_Trigger(AccountPublicView account) {
			trigger = new Trigger(account, GameTrigger.PREFUNDED);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
