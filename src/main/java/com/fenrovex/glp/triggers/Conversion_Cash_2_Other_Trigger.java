/*
 * Builds a CONVERSION_CASH_2_OTHER Trigger holding the given Money in its ammount field.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Conversion_Cash_2_Other_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.CONVERSION_CASH_2_OTHER;

	/**
	 * ammount is assigned as a reference, so the Trigger shares the caller's Money object.
	 */
	public Conversion_Cash_2_Other_Trigger(AccountPublicView account, Money ammount ) {
		trigger = new Trigger(account, GameTrigger.CONVERSION_CASH_2_OTHER);
		trigger.ammount = ammount;
	}

	public Trigger getTrigger() {
		return trigger;
	}
}
