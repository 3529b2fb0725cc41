/*
 * Builds a RECOURRING_DEDUCTION Trigger holding the Money, incident status and the passed
 * FunFund's id, all set in the constructor.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.glp.rules.GameTrigger;

public class Recourring_Payment_2FunFund_Trigger {

	Trigger mytrigger;

	public static GameTrigger gt = GameTrigger.RECOURRING_DEDUCTION;

	/**
	 * funfund is read last and must be non-null; getId on null throws NullPointerException.
	 */
	public Recourring_Payment_2FunFund_Trigger( AccountPublicView account, Money ammount,Trigger.IncidentStatus status, FunFund funfund) {
		mytrigger = new Trigger(account, GameTrigger.RECOURRING_DEDUCTION);
		mytrigger.ammount = ammount;
		mytrigger.incident = status;
		mytrigger.setFunfundid(funfund.getId());
	}

	public Trigger getTrigger() {
		return mytrigger;
	}


}
