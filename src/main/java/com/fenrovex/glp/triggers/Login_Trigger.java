/*
 * Builds a LOGIN Trigger for an account and stamps its date field with the Joda DateTime the
 * caller supplies as today.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

import org.joda.time.DateTime;

public class Login_Trigger {
		Trigger trigger;
		public static GameTrigger gt = GameTrigger.LOGIN;

	public Login_Trigger(AccountPublicView account,DateTime today) {
			trigger = new Trigger(account, GameTrigger.LOGIN);
			trigger.date = today;
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
