/*
 * Builds a BUG_FIND Trigger for an account and writes the supplied text into its bugtext field,
 * reached directly since Trigger shares this package.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class BugFind_Trigger {
	Trigger trigger;

	public static GameTrigger gt = GameTrigger.BUG_FIND;

	public BugFind_Trigger( AccountPublicView account, String text) {
			trigger = new Trigger(account, GameTrigger.BUG_FIND);
			trigger.bugtext = text;
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
