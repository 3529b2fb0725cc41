/*
 * Builds a Trigger tagged FUNFUND_CONVERTEDTOFUN carrying the passed FunFund's id; a null FunFund
 * fails with NullPointerException in the constructor.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.glp.rules.GameTrigger;

public class FunFund_Completed_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.FUNFUND_CONVERTEDTOFUN;

	public FunFund_Completed_Trigger(AccountPublicView account, FunFund ff) {
			trigger = new Trigger(account, GameTrigger.FUNFUND_CONVERTEDTOFUN);
			trigger.setFunfundid(ff.getId());
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
