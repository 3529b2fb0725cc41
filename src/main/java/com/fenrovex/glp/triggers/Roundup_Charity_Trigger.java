/*
 * Builds a ROUNDUP_CHARITY Trigger holding the given Money; getAmmount reads it back from the
 * wrapped Trigger rather than a separate field.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Roundup_Charity_Trigger {

	Trigger trigger;

	public static GameTrigger gt = GameTrigger.ROUNDUP_CHARITY;

	public Roundup_Charity_Trigger( AccountPublicView account, Money ammount) {
		trigger = new Trigger(account, GameTrigger.ROUNDUP_CHARITY);
		trigger.ammount = ammount;
	}

	public Money getAmmount() {
		return trigger.ammount;
	}

	public Trigger getTrigger() {
		return trigger;
	}




}
