/*
 * Builds a BILL_PAID Trigger for an account and records the incident status on it before
 * getTrigger hands it out.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.glp.rules.GameTrigger;

public class Bill_Paid_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.BILL_PAID;

	public Bill_Paid_Trigger(AccountPublicView account, Trigger.IncidentStatus incident) {
		trigger = new Trigger(account, GameTrigger.BILL_PAID);
		trigger.setIncident(incident);
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
