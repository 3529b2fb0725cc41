package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.P2PComplete;

/**
 * Wraps a peer-to-peer completion trigger, with its completion data, for the given account.
 */
public class P2P_Complete_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.P2P_Complete;

	public P2P_Complete_Trigger(AccountPublicView account, P2PComplete p2pcom) {
		trigger = new Trigger(account, GameTrigger.P2P_Complete);
		trigger.setCompleted(p2pcom);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
