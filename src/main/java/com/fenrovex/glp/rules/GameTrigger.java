/*
 * Lists every game event a rule can react to. Each constant carries a triggerdata built from the
 * Responsibilities value it is filed under and a text listing the payload fields that come with
 * the event. Rule.triggerQualifies matches these constants by identity, which holds because each
 * one is a single enum instance.
 */
package com.fenrovex.glp.rules;

public enum GameTrigger
{	
	/**
	 * The four roundup triggers share one payload description: a single amount in cents.
	 */
	ROUNDUP_FUNFUND (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	ROUNDUP_CHARITY (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	ROUNDUP_BALANCE (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	ROUNDUP_RETIREMENT (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	/**
	 * The recurring triggers list more than one field in their text, separated by tabs, here an
	 * amount and an incident flag.
	 */
	RECOURRING_DEDUCTION(new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)\tincident:true/false")),
	RECOURRING_PAYMENT (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)\tincident:true/false")),
	RECOURRING_PAYMENT_SETUP (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)\tincident:true/false")),
	RECOURRING_PAYMENT_2_FUNFUND (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)\tincident:true/false\tfunfundid:fundid(alphanumeric)")),
	PROMOTION (new triggerdata(Responsibilities.DotComBusinessLogic,"couponcode:code(alphtanumeric)")),
	/**
	 * The only trigger filed under WebPlunderApplicationLogic; all other constants use DotCom
	 * responsibilities.
	 */
	CONVERSION_CASH_2_FUNFUND (new triggerdata(Responsibilities.WebPlunderApplicationLogic,"ammount:ammountincents(int)\tfunfundid:fundid(alphanumeric)\thousehold:householdid(aplhanumeric)")),
	CONVERSION_CASH_2_OTHER (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	CONVERSION_POINTS_2_FUNFUND (new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)\tfunfundid:fundid(alphanumeric")),
	
	/**
	 * Referral and sponsor triggers carry a coupon code, and the first one also carries a
	 * household id.
	 */
	REFERRAL_TO_ELIGIBLE_USER (new triggerdata(Responsibilities.DotComBusinessLogic,"couponcode:codeprovided(alphtanumeric)\thousehold:householdid(aplhanumeric)")),
	/**
	 * These two referral conversions are filed under DotComGamificationLogic, not business logic.
	 */
	REFERRAL_CONVERTED_FREEMIUM (new triggerdata(Responsibilities.DotComGamificationLogic,"couponcode:code(alphanumeric)")),
	REFERRAL_CONVERTED_PREMIUM (new triggerdata(Responsibilities.DotComGamificationLogic,"couponcode:code(alphanumeric")),
	SPONSOR_CONVERTED_FREEMIUM  (new triggerdata(Responsibilities.DotComBusinessLogic,"couponcode:codeprovided(alphtanumeric)")),
	PREFUNDED (new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	
	/**
	 * Card, ACH and lease setup triggers; the card setups carry a type string.
	 */
	CREDITCARD_USE(new triggerdata(Responsibilities.DotComBusinessLogic,"ammount:ammountincents(int)")),
	CREDITCARD_SETUP(new triggerdata(Responsibilities.DotComBusinessLogic,"cardtye:type(String)")),
	DEBITCARD_SETUP(new triggerdata(Responsibilities.DotComBusinessLogic,"debittye:type(String)")),
	ACH_SETUP(new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	LEASE_SETUP(new triggerdata(Responsibilities.DotComBusinessLogic,"householdid:id")),
	ELECTRIONIC_LEASE_SETUP (new triggerdata(Responsibilities.DotComBusinessLogic,"")), 
	
	/**
	 * Here the fields are separated by a comma rather than a tab.
	 */
	BILL_PAID(new triggerdata(Responsibilities.DotComBusinessLogic,"household:householdid(aplhanumeric),incident")),
	BILL_CREATED (new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	BILL_SPLIT (new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	
	SHARE_FACEBOOK (new triggerdata(Responsibilities.DotComBusinessLogic,"household:householdid(aplhanumeric)")),
	SHARE_OTHER(new triggerdata(Responsibilities.DotComBusinessLogic,"type:url(string)\thousehold:householdid(aplhanumeric)")),
	SHARE_FORUM(new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	
	/**
	 * Feedback triggers; a rating carries a star count as an int.
	 */
	RATE_DOTCOM(new triggerdata(Responsibilities.DotComBusinessLogic,"stars:number(int)")),
	POSITIVE_EXPERIENCE (new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	BUG_FIND(new triggerdata(Responsibilities.DotComBusinessLogic,"bugtext:description(string)")),
	
	/**
	 * A login carries the day of the year as an int.
	 */
	LOGIN(new triggerdata(Responsibilities.DotComBusinessLogic,"dayofyear:dayssincejan1(int)")),
	
	P2P_Start(new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	/**
	 * Completion carries the start and close times as long timestamps, matching the fields of
	 * P2PComplete.
	 */
	P2P_Complete(new triggerdata(Responsibilities.DotComBusinessLogic,"p2pstarttime:timestamp(long)\tp2pclosedtime:timestamp(long)")),
	
	FUNFUND_CONVERTEDTOFUN(new triggerdata(Responsibilities.DotComBusinessLogic,"")),
	FUNFUND_CREATED(new triggerdata(Responsibilities.DotComBusinessLogic,"FunFundAmmount:ammountincents(int)")),
	FUNFUND_ONTRACK(new triggerdata(Responsibilities.DotComBusinessLogic,""));
	
	
	
	/**
	 * Set once for each constant by the constructor below and read directly within the package.
	 */
	triggerdata data;
	GameTrigger (triggerdata d)
	{
		data=d;
	}
}
