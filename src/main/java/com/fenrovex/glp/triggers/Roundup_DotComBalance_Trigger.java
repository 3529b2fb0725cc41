/*
 * Builds a ROUNDUP_BALANCE Trigger holding the given Money; getAmmount reads the Trigger's ammount
 * field, so a later change to that field shows through.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Roundup_DotComBalance_Trigger {

		Trigger trigger;
		public static GameTrigger gt = GameTrigger.ROUNDUP_BALANCE;

		public Roundup_DotComBalance_Trigger(AccountPublicView account, Money ammount) {
			trigger = new Trigger(account, GameTrigger.ROUNDUP_BALANCE);
			trigger.ammount = ammount;
		}

		public Money getAmmount() { return trigger.ammount; }

		public Trigger getTrigger() {
			return trigger;
		}

}
