/*
 * Builds the RoundUpToFunfund Rule once, on the first getRule call, and keeps it in a static field
 * that every later call returns.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class RoundUpFunFund_Systemic {
	static Rule rule;
	
	public static Rule getRule() {
	     if (rule==null) {
			// Points per event and the per-interval cap are both 5.0, so one scored event reaches
			// the cap; the 0.5 is given alongside the PROBABLISTIC functor.
			rule = new Rule.Builder()
					.setName("RoundUpToFunfund")
					.setPointsPerEvent(5.0)
					.setMaxPointsPerInterval(5.0)
					.setInterval(Rule.Interval.SYSTEMIC)
					.addTrigger(GameTrigger.ROUNDUP_FUNFUND)
					.addFunctor(TriggerFunctor.Type.PROBABLISTIC)
					.addProbability(0.5)
					.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
					.addAppliesTo(LeaderBoard.Classification.SOCIAL)
					.build();
		}
		return rule;
	}
}
