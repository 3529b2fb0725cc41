/*
 * Creates a P2P_Start Trigger for the given account with no extra data; gt exposes the same tag
 * statically.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class P2P_Start_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.P2P_Start;

	public P2P_Start_Trigger(AccountPublicView account) {
			trigger = new Trigger(account, GameTrigger.P2P_Start);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
