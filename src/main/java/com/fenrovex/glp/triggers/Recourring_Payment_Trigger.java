/*
 * Creates a RECOURRING_DEDUCTION Trigger for an account, writes the given Money and incident
 * status into it, and returns it from getTrigger.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Recourring_Payment_Trigger {

	Trigger mytrigger;

	public static GameTrigger gt = GameTrigger.RECOURRING_DEDUCTION;

	public Recourring_Payment_Trigger( AccountPublicView account, Money ammount, Trigger.IncidentStatus status) {
		mytrigger = new Trigger(account, GameTrigger.RECOURRING_DEDUCTION);
		mytrigger.ammount = ammount;
		mytrigger.incident = status;
	}

	public Trigger getTrigger() {
		return mytrigger;
	}


}
