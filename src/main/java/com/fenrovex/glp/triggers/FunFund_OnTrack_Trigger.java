/*
 * Builds a FUNFUND_ONTRACK Trigger carrying the id of the passed FunFund, which must be non-null
 * since its getId is called in the constructor.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.glp.rules.GameTrigger;

public class FunFund_OnTrack_Trigger {
	Trigger trigger;
	public static GameTrigger gt = GameTrigger.FUNFUND_ONTRACK;

	public FunFund_OnTrack_Trigger(AccountPublicView account, FunFund id) {
			trigger = new Trigger(account, GameTrigger.FUNFUND_ONTRACK);
			trigger.setFunfundid(id.getId());
	}

	public Trigger getTrigger() {
			return trigger;
	}
}
