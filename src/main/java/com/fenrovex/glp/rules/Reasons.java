/*
 * Names the purposes a rule can serve, such as engagement or retention.
 */
package com.fenrovex.glp.rules;

public enum Reasons {

	SOCIAL_MARKETING,ORGANIC_REFERRALS,USER_ATTRACTION,USER_RETENTION,USER_IMPROVEMENT,USER_ENCOURAGEMENT,USER_ENGAGEMENT,MAKE_MONEY;
}
