/*
 * JPA entity for a badge family, stored in the badge_family_master table. Its constructor builds
 * it from a BadgeFamily, and BadgeFamily.fromDbObject turns it back into one. The mapping
 * annotations sit on the getters, so property access applies. The name is the identifier, type is
 * stored as an unannotated persistent property, and the badge and rule maps are transient.
 */
package com.fenrovex.glp.badge.badges;

import com.fenrovex.db.domain.gamification.BadgeDBObject;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="badge_family_master")
public class BadgeFamilyDBO {
	HashMap<BadgeDBObject, Integer> badgesInFamily;
	HashMap<Rule, Integer> ruleValueMap;
	String badgeFamilyName;
	BadgeFamily.Type type;

	/**
	 * No-argument constructor that JPA uses to instantiate the entity when loading rows.
	 */
	public BadgeFamilyDBO() {
	}

	/**
	 * Copies the type and name and shares the family's rule map rather than copying it. Each badge
	 * is converted to its BadgeDBObject, keeping the badge's required points.
	 */
	public BadgeFamilyDBO(BadgeFamily badgeFamily) {
		this.type = badgeFamily.type;
		this.ruleValueMap = badgeFamily.getRuleValueMap();
		this.badgeFamilyName = badgeFamily.getBadgeFamilyName();
		this.badgesInFamily = new HashMap<>();
		for (Badge b : badgeFamily.getBadgesInFamily().keySet())
			this.badgesInFamily.put(b.toDbObject(), badgeFamily.getBadgesInFamily()
					.get(b));
	}

	/**
	 * Not stored: a stored family is keyed by its name, and BadgeFamily.fromDbObject takes its
	 * badges and rules from BadgeFamilyFactory.
	 */
	@Transient
	public HashMap<BadgeDBObject, Integer> getBadgesInFamily() {
		return badgesInFamily;
	}

	public void setBadgesInFamily(HashMap<BadgeDBObject, Integer> badgesInFamily) {
		this.badgesInFamily = badgesInFamily;
	}

	@Transient
	public HashMap<Rule, Integer> getRuleValueMap() {
		return ruleValueMap;
	}

	public void setRuleValueMap(HashMap<Rule, Integer> ruleValueMap) {
		this.ruleValueMap = ruleValueMap;
	}

	@Id
	@Column(name="badge_family_name", nullable = true)
	public String getBadgeFamilyName() {
		return badgeFamilyName;
	}

	public void setBadgeFamilyName(String badgeFamilyName) {
		this.badgeFamilyName = badgeFamilyName;
	}

	/**
	 * This getter is unannotated, so JPA maps it with default settings and stores the enum by
	 * ordinal. Reordering the BadgeFamily.Type constants would change what stored values mean.
	 */
	public BadgeFamily.Type getType() {
		return type;
	}

	public void setType(BadgeFamily.Type type) {
		this.type = type;
	}

	/**
	 * Hashes all four fields, including the transient maps, so the result stays consistent with
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((badgeFamilyName == null) ? 0 : badgeFamilyName.hashCode());
		result = prime * result
				+ ((badgesInFamily == null) ? 0 : badgesInFamily.hashCode());
		result = prime * result
				+ ((ruleValueMap == null) ? 0 : ruleValueMap.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Two instances are equal only when the name, both maps and the type all match. The maps
	 * compare through BadgeDBObject and Rule equality, so two rows with the same name but
	 * different maps are unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BadgeFamilyDBO other = (BadgeFamilyDBO) obj;
		if (badgeFamilyName == null) {
			if (other.badgeFamilyName != null)
				return false;
		} else if (!badgeFamilyName.equals(other.badgeFamilyName))
			return false;
		if (badgesInFamily == null) {
			if (other.badgesInFamily != null)
				return false;
		} else if (!badgesInFamily.equals(other.badgesInFamily))
			return false;
		if (ruleValueMap == null) {
			if (other.ruleValueMap != null)
				return false;
		} else if (!ruleValueMap.equals(other.ruleValueMap))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

}
