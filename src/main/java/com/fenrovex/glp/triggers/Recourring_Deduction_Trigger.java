/*
 * Builds a RECOURRING_DEDUCTION Trigger and writes the Money amount and incident status straight
 * into its fields; the wrapper keeps it in mytrigger, returned by getTrigger.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Recourring_Deduction_Trigger {
	Trigger mytrigger;

	public static GameTrigger gt = GameTrigger.RECOURRING_DEDUCTION;

	public Recourring_Deduction_Trigger(AccountPublicView account, Money ammount, Trigger.IncidentStatus incident) {
		mytrigger = new Trigger(account, GameTrigger.RECOURRING_DEDUCTION);
		mytrigger.ammount = ammount;
		mytrigger.incident = incident;
	}

	public Trigger getTrigger() {
		return mytrigger;
	}
}
