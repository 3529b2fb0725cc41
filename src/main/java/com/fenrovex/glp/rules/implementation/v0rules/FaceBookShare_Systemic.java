/*
 * Supplies the cached systemic rule for SHARE_FACEBOOK: a PROBABLISTIC functor awarding 5 points
 * with probability 0.5, capped at 500.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class FaceBookShare_Systemic {
	
	
static Rule rule;
	
	/**
	 * addProbability feeds only the PROBABLISTIC branch of build, so the probability takes effect
	 * here and in no other rule shown.
	 */
	public static Rule getRule(){
		if(rule == null){
			rule = new Rule.Builder()
			.setName("FaceBookShare_Systemic")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(500.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.SHARE_FACEBOOK)
			.addProbability(.5)
			.addFunctor(TriggerFunctor.Type.PROBABLISTIC)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}

}
