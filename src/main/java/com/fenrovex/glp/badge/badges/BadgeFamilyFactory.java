/*
 * Builds three systemic badge families on demand and caches each one in a static field, so later
 * calls return the same instance. Each systemic getter creates a BadgeFamily.Builder with a name
 * and a type, adds rules with an integer each, then adds the None, Bronze, Silver and Gold badges,
 * and builds the family. Each badge receives the builder's map from getRVM(). getBadgeFamilies
 * calls the three systemic getters and returns their families together. The three daily getters
 * return their fields as they stand.
 */
package com.fenrovex.glp.badge.badges;

import com.fenrovex.glp.badge.badges.v0badges.systemic.Points_Bronze;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Points_Gold;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Points_None;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Points_Silver;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Referrer_Bronze;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Referrer_Gold;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Referrer_None;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Referrer_Silver;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Responsibiller_Bronze;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Responsibiller_Gold;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Responsibiller_None;
import com.fenrovex.glp.badge.badges.v0badges.systemic.Responsibiller_Silver;
import com.fenrovex.glp.rules.implementation.v0rules.CreditCard_Use;
import com.fenrovex.glp.rules.implementation.v0rules.FunFundOnTrack_Systemic;
import com.fenrovex.glp.rules.implementation.v0rules.GreenBalance_Systemic;
import com.fenrovex.glp.rules.implementation.v0rules.Referral_Converted_Systemic;
import com.fenrovex.glp.rules.implementation.v0rules.Referral_Sent_Systemic;
import com.fenrovex.glp.rules.implementation.v0rules.RoundUpDotComBalance_Systemic;
import com.fenrovex.glp.rules.implementation.v0rules.RoundUpFunFund_Systemic;

import java.util.ArrayList;
import java.util.List;

public class BadgeFamilyFactory {

	/**
	 * Cache for the points family, filled by getPointBadges_Systemic on its first call and
	 * returned unchanged after that; the next two fields do the same for their own getters.
	 */
	static BadgeFamily PointBadges_Systemic;
	static BadgeFamily ResponsibillerBadges_Systemic;
	static BadgeFamily ReferrerBadges_Systemic;
	
	static BadgeFamily SocialBadges_Daily;
	static BadgeFamily Responsibiller_Daily;
	static BadgeFamily FunFund_Daily;
	
	/**
	 * Returns a new list on each call, but the entries are the cached families, so two calls give
	 * lists holding the same objects in the order points, responsibiller, referrer. The capacity
	 * of 6 only sizes the backing array; three entries are added.
	 */
	public static List<BadgeFamily> getBadgeFamilies() {
		
		ArrayList<BadgeFamily> bfs = new ArrayList<BadgeFamily>(6);
		
		bfs.add(getPointBadges_Systemic());
		bfs.add(getResponsibillerBadges_Systemic());
		bfs.add(getReferrerBadges_Systemic());
		
		return bfs;
		
	}
	
	public static BadgeFamily getPointBadges_Systemic() {
		
		// Copying the field into a local lets the null check and the final store work on one
		// value.
		BadgeFamily bf = PointBadges_Systemic;
		
		if (bf == null) {
		
			BadgeFamily.Builder b = new BadgeFamily.Builder("PointBadges_Systemic");
		
			b.setType(BadgeFamily.Type.POINTS);
		
		
			// Each rule is added with an integer beside it: 5 for credit card use and 1 for each
			// of the other four rules.
			b.addRule(CreditCard_Use.getRule(), 5);
			b.addRule(FunFundOnTrack_Systemic.getRule(), 1);
			b.addRule(Referral_Sent_Systemic.getRule(), 1);
			b.addRule(RoundUpDotComBalance_Systemic.getRule(), 1);
			b.addRule(RoundUpFunFund_Systemic.getRule(), 1);
		
		
			// Badges are added only after every addRule call, so the map each badge gets from
			// getRVM() is read once all five rules are in the builder.
			b.addBadge(Points_None.getBadge(b.getRVM()));
			b.addBadge(Points_Bronze.getBadge(b.getRVM()));
			b.addBadge(Points_Silver.getBadge(b.getRVM()));
			b.addBadge(Points_Gold.getBadge(b.getRVM()));
		
		
			bf =  b.Build();
		}
		
		// Storing bf sends later calls past the build branch; when the family already existed,
		// this writes back the same reference.
		PointBadges_Systemic = bf;
		return PointBadges_Systemic;
		
	}
	
	
	public static BadgeFamily getResponsibillerBadges_Systemic() {
		
		BadgeFamily bf = ResponsibillerBadges_Systemic;
		
		if (bf == null) {
		
			BadgeFamily.Builder b = new BadgeFamily.Builder("ResponsibillerBadges_Systemic");
		
			b.setType(BadgeFamily.Type.RESPONSIBILLER);
		
		
			// A single rule feeds this family, added with the integer 1, so every badge below is
			// handed a map built from that one rule.
			b.addRule(GreenBalance_Systemic.getRule(), 1);
		
		
		
			b.addBadge(Responsibiller_None.getBadge(b.getRVM()));
			b.addBadge(Responsibiller_Bronze.getBadge(b.getRVM()));
			b.addBadge(Responsibiller_Silver.getBadge(b.getRVM()));
			b.addBadge(Responsibiller_Gold.getBadge(b.getRVM()));
		
		
			bf =  b.Build();
		}
		
		ResponsibillerBadges_Systemic = bf;
		return ResponsibillerBadges_Systemic;
		
	}
	
	
	public static BadgeFamily getReferrerBadges_Systemic() {
		
		BadgeFamily bf = ReferrerBadges_Systemic;
		// Tests the field rather than bf; both hold the same value here, so the result matches the
		// other getters.
		if (ReferrerBadges_Systemic == null) {
		
			BadgeFamily.Builder b = new BadgeFamily.Builder("ReferrerBadges_Systemic");
		
			b.setType(BadgeFamily.Type.RECOMMENDER);
		
		
			b.addRule(Referral_Converted_Systemic.getRule(), 1);
		
		
		
			b.addBadge(Referrer_None.getBadge(b.getRVM()));
			b.addBadge(Referrer_Bronze.getBadge(b.getRVM()));
			b.addBadge(Referrer_Silver.getBadge(b.getRVM()));
			b.addBadge(Referrer_Gold.getBadge(b.getRVM()));
		
		
			bf =  b.Build();
		}
		
		ReferrerBadges_Systemic = bf;
		return ReferrerBadges_Systemic;
		
	}
	
	
	
	public static BadgeFamily getSocialBadges_Daily() {
		BadgeFamily bf = SocialBadges_Daily;
		if (SocialBadges_Daily == null) { // no family is built here yet
		}
		return bf;
	}
	
	public static BadgeFamily getResponsibiller_Daily() {
		BadgeFamily bf = Responsibiller_Daily;
		if (Responsibiller_Daily == null) { // no family is built here yet
		}
		return bf;	
	}
	
	public static BadgeFamily getFunFund_Daily() {
		
		BadgeFamily bf = FunFund_Daily;
		
		if (FunFund_Daily == null) { // no family is built here yet
		}
		return bf;
	}
	
	
}
