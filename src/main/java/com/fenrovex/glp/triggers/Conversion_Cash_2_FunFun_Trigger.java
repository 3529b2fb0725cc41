/*
 * Builds a CONVERSION_CASH_2_FUNFUND Trigger carrying the ids of the given FunFund and household.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.dto.FunFund;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.glp.rules.GameTrigger;

public class Conversion_Cash_2_FunFun_Trigger {

		Trigger trigger;

		public static GameTrigger gt = GameTrigger.CONVERSION_CASH_2_FUNFUND;

		/**
		 * Both funfund and household are dereferenced, so a null for either throws
		 * NullPointerException and no wrapper is made.
		 */
		public Conversion_Cash_2_FunFun_Trigger( AccountPublicView account, FunFund funfund, HouseholdDto household) {
			trigger = new Trigger(account, GameTrigger.CONVERSION_CASH_2_FUNFUND);
			trigger.setFunfundid(funfund.getId());
			trigger.setHouseholdid(household.getId());
		}

		public Trigger getTrigger() {
			return trigger;
		}
}
