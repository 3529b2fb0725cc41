package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.P2PComplete;

/**
 * The type is P2P_Start, the same as P2P_Start_Trigger, so rules cannot tell these two apart by
 * type; only the completion data differs.
 */
public class P2P_Complete_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.P2P_Start;

	public P2P_Complete_Trigger(AccountPublicView account, P2PComplete p2pcom) {
		trigger = new Trigger(account, GameTrigger.P2P_Start);
		trigger.setCompleted(p2pcom);
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
