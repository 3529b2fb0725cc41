/*
 * Builds a FUNFUND_CREATED Trigger and stores the id read from the passed FunFund, so a null
 * FunFund throws NullPointerException during construction.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.glp.rules.GameTrigger;

public class FunFundCreated_Trigger {
	Trigger trigger;

	public static GameTrigger gt = GameTrigger.FUNFUND_CREATED;

	public FunFundCreated_Trigger( AccountPublicView account, FunFund id) {
		trigger = new Trigger(account, GameTrigger.FUNFUND_CREATED);
		trigger.setFunfundid(id.getId());
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
