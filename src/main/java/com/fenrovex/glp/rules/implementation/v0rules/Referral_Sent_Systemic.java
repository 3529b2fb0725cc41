/*
 * Supplies the cached rule for REFERRAL_TO_ELIGIBLE_USER: 5 points per event, capped at 250 over
 * the SYSTEMIC interval, tagged REFERRAL and SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class Referral_Sent_Systemic {
	
	static Rule rule;
	
	public static Rule getRule(){
		// A 250 cap at 5 points per event covers 50 referrals.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("ReferralSent")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(250.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addTrigger(GameTrigger.REFERRAL_TO_ELIGIBLE_USER)
			.addAppliesTo(LeaderBoard.Classification.REFERRAL)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}

}
