/*
 * Supplies the cached rule for REFERRAL_CONVERTED_FREEMIUM: 5 points per event, capped at 175 over
 * the SYSTEMIC interval, tagged REFERRAL and SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class Referral_Converted_Systemic {

	static Rule rule;
	
	public static Rule getRule(){
		// A 175 cap at 5 points per event covers 35 conversions.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("ReferralConverted")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(175.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addTrigger(GameTrigger.REFERRAL_CONVERTED_FREEMIUM)
			.addAppliesTo(LeaderBoard.Classification.REFERRAL)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}
}
