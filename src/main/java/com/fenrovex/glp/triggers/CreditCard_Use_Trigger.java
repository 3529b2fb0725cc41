/*
 * Builds a CREDITCARD_USE Trigger for an account and passes the given Money to setAmmount before
 * getTrigger exposes it; gt holds CREDITCARD_USE.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class CreditCard_Use_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.CREDITCARD_USE;

	public CreditCard_Use_Trigger( AccountPublicView account, Money ammount) {
		trigger = new Trigger(account, GameTrigger.CREDITCARD_USE);
		trigger.setAmmount(ammount);
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
