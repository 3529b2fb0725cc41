/*
 * Groups badges of one type with the rules that feed them. Each badge is mapped to the points it
 * requires, and each rule to the value it is worth. Families are assembled with the nested
 * Builder, whose Build hands its own maps to the new family without copying them. Families convert
 * to BadgeFamilyDBO, and back again by matching the name. getBadge walks getOrderedBadges to find
 * the highest-threshold badge that a condition value reaches.
 */
package com.fenrovex.glp.badge.badges;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp2.core.BadgeFamilyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import jersey.repackaged.com.google.common.base.MoreObjects;

public class BadgeFamily {
	public static enum Type {
		STREAK, SOCIAL, RESPONSIBILLER, RECOMMENDER, POINTS
	};

	/**
	 * Collects badges and rules into maps, and type defaults to STREAK when setType is not called.
	 */
	public static class Builder {
		HashMap<Badge, Integer> badgesInFamily;
		HashMap<Rule, Integer> ruleValueMap;
		Type type;
		String badgeFamilyName;

		public Builder(String BadgeFamilyName) {
			badgesInFamily = new HashMap<>();
			ruleValueMap = new HashMap<>();
			type = Type.STREAK;
			badgeFamilyName = BadgeFamilyName;
		}

		public Builder setType(Type type) {
			this.type = type;
			return this;
		}

		/**
		 * Records the badge's getPointsrequired value as its threshold. Adding an equal badge
		 * again replaces the earlier entry.
		 */
		public Builder addBadge(Badge key) {
			badgesInFamily.put(key, key.getPointsrequired());
			return this;
		}

		public Builder addRule(Rule key, Integer value) {
			ruleValueMap.put(key, value);
			return this;
		}

		/**
		 * Returns the live rule map, which is the same object a later Build passes to the family.
		 */
		public HashMap<Rule, Integer> getRVM() {
			return this.ruleValueMap;
		}

		public BadgeFamily Build() {
			return new BadgeFamily(badgeFamilyName, badgesInFamily,
					ruleValueMap, type);
		}

	}

	String badgeFamilyName;
	Type type;
	HashMap<Badge, Integer> badgesInFamily;
	HashMap<Rule, Integer> ruleValueMap;

	public BadgeFamily(String badgeFamilyName,
			HashMap<Badge, Integer> badgesInFamily,
			HashMap<Rule, Integer> ruleValueMap, Type type) {
		this.badgeFamilyName = badgeFamilyName;
		this.badgesInFamily = badgesInFamily;
		this.ruleValueMap = ruleValueMap;
		this.type = type;
	}

	/**
	 * A stored family is keyed by its name: returns the factory's family of that name, or null.
	 */
	public static BadgeFamily fromDbObject(BadgeFamilyDBO badgeFamily) {
		for (BadgeFamily bf : BadgeFamilyFactory.getBadgeFamilies())
			if (bf.getBadgeFamilyName().equals(badgeFamily.getBadgeFamilyName()))
				return bf;
		return null;
	}

	public BadgeFamilyDBO toDbObject() {
		return new BadgeFamilyDBO(this);
	}

	public HashMap<Badge, Integer> getBadgesInFamily() {
		return badgesInFamily;
	}

	public List<Badge> getOrderedBadges() {
		// The queue uses Badge's natural ordering, so Badge must be Comparable. Polling empties
		// the queue into the list smallest first.
		PriorityQueue<Badge> pq = new PriorityQueue<>();
		for (Badge b : this.badgesInFamily.keySet())
			pq.add(b);
		List<Badge> badges = new ArrayList<>(pq.size());
		while (!pq.isEmpty())
			badges.add(pq.poll());
		return badges;
	}

	public void setBadgesInFamily(HashMap<Badge, Integer> badgesInFamily) {
		this.badgesInFamily = badgesInFamily;
	}

	public HashMap<Rule, Integer> getRuleValueMap() {
		return ruleValueMap;
	}

	public void setRuleValueMap(HashMap<Rule, Integer> ruleValueMap) {
		this.ruleValueMap = ruleValueMap;
	}

	public String getBadgeFamilyName() {
		return badgeFamilyName;
	}

	public void setBadgeFamilyName(String badgeFamilyName) {
		this.badgeFamilyName = badgeFamilyName;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Numbers the rules from 1 in the map's iteration order, which HashMap leaves unspecified.
	 */
	public String rulesstring() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\n\t#\tworth\trule");
		int i = 0;
		for (Rule r : this.ruleValueMap.keySet()) {
			i++;
			sb.append(String.format("\n\t%d\t%d\t%s", i,
					this.ruleValueMap.get(r), r.toString()));

		}
		return sb.toString();
	}

	public String badgestring() {
		// Sorts the formatted lines as text rather than by number, so a badge needing 100 points
		// is listed before one needing 50.
		PriorityQueue<String> pq = new PriorityQueue<>();
		for (Badge b : this.badgesInFamily.keySet())
			pq.add(String.format("\n\t%d\t%s", this.badgesInFamily.get(b),
					b.toString()));
		StringBuilder sb = new StringBuilder(pq.size());
		sb.append("\n\n\trequired\tbadge");
		while (!pq.isEmpty()) {
			sb.append(pq.poll());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("type", this.type)
				.add("applicable rules", rulesstring())
				.add("applicable badges", badgestring()).toString();
	}

	/**
	 * Keeps the badge with the largest threshold not above the condition value, and the first one
	 * wins on ties. For thresholds 10, 50 and 100 and a value of 60, it takes 10, then 50, skips
	 * 100 and returns 50. It returns null when the value is below every threshold.
	 */
	public Badge getBadge(BadgeFamilyState.Condition condition) {
		Integer value = condition.getValue();
		Badge haveBadge = null;
		List<Badge> badges = this
				.getOrderedBadges();
		for (Badge b : badges) {
			if (value >= this.getBadgesInFamily().get(b)) {
				if (haveBadge == null) {
					haveBadge = b;
				} else if (this.getBadgesInFamily().get(haveBadge) < this
						.getBadgesInFamily().get(b)) {
					haveBadge = b;
				}
			}
		}
		return haveBadge;
	}

}
