/*
 * Records one gamification event as a mutable object: the account, the GameTrigger type, a
 * creation time, and optional payload fields whose use depends on the type. The wrapper classes in
 * this package construct one and fill in the field their type needs. A Trigger converts to and
 * from JSON through ObjectMapperUtil's Jackson mapper in toString and fromString. Equality and
 * hashing cover every field, and the date is compared by instant rather than by DateTime identity.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.P2PComplete;
import com.fenrovex.glp.rules.Share;
import com.fenrovex.utils.ObjectMapperUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTime;

public class Trigger{
	/**
	 * The Jackson readValue in fromString needs this no-argument constructor to instantiate the
	 * object. It leaves every field null, including type and date, until the JSON or the setters
	 * fill them.
	 */
	public Trigger(){
		
	}
		
	public Trigger(AccountPublicView account, GameTrigger type) {
		this.type = type;
		this.account = account;
		// Stamps the current wall-clock millis in the JVM default time zone. Two triggers built
		// for the same account and type therefore differ by date and are unequal unless setDate
		// aligns them.
		this.date = new DateTime(System.currentTimeMillis());
	}

	public GameTrigger type;
	public AccountPublicView account;
	/**
	 * The payload fields below are set only through setters, and which ones are filled depends on
	 * type. A roundup trigger carries ammount and a share-other trigger carries url, while the
	 * rest stay null.
	 */
	protected Money ammount;	
	protected String couponcode;
	protected String funfundid;
	protected Share share;				
	protected P2PComplete completed;
	protected IncidentStatus incident;
	protected String householdid;
	
	protected String url;	
	protected Integer rating;
	protected String bugtext;
	
	protected DateTime date;	

	public enum IncidentStatus{	
		PROBLEM,
		NO_PROBLEM
	}
	
	public GameTrigger getType() {
		return type;
	}
	public void setType(GameTrigger type) {
		this.type = type;
	}
	public AccountPublicView getAccount() {
		return account;
	}
	public void setAccount(AccountPublicView account) {
		this.account = account;
	}
	public Money getAmmount() {
		return ammount;
	}
	public void setAmmount(Money ammount) {
		this.ammount = ammount;
	}
	public String getCouponcode() {
		return couponcode;
	}
	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}
	public Share getShare() {
		return share;
	}
	public void setShare(Share share) {
		this.share = share;
	}
	public P2PComplete getCompleted() {
		return completed;
	}
	public void setCompleted(P2PComplete completed) {
		this.completed = completed;
	}
	public IncidentStatus getIncident() {
		return incident;
	}
	public void setIncident(IncidentStatus incident) {
		this.incident = incident;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getRating() {
		return rating;
	}
	public void setRating(Integer rating) {
		this.rating = rating;
	}
	public String getBugtext() {
		return bugtext;
	}
	public void setBugtext(String bugtext) {
		this.bugtext = bugtext;
	}
	public DateTime getDate() {
		return date;
	}
	public void setDate(DateTime date) {
		this.date = date;
	}	
	
	public String getHouseholdid() {
		return householdid;
	}

	public void setHouseholdid(String householdid) {
		this.householdid = householdid;
	}

	public String getFunfundid() {
		return funfundid;
	}

	public void setFunfundid(String funfundid) {
		this.funfundid = funfundid;
	}

	@Override
	public String toString(){
		try {
			// On a serialisation failure this prints the stack trace and returns null instead of
			// throwing. String concatenation or logging of a Trigger can therefore show "null".
			return ObjectMapperUtil.toJson(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			return null;
		}	
	}
	
	/**
	 * Parses JSON into a Trigger. Any exception, such as malformed text or fields Jackson cannot
	 * map, is printed and turned into a null return, so callers must null-check the result.
	 */
	public static Trigger fromString(String t){
		ObjectMapper OBJECT_MAPPER=ObjectMapperUtil.OBJECT_MAPPER;
		try {
			Trigger t1=OBJECT_MAPPER.readValue(t, Trigger.class);
			return t1;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		result = prime * result + ((ammount == null) ? 0 : ammount.hashCode());
		result = prime * result + ((bugtext == null) ? 0 : bugtext.hashCode());
		result = prime * result + ((completed == null) ? 0 : completed.hashCode());
		result = prime * result + ((couponcode == null) ? 0 : couponcode.hashCode());
		// The date is hashed through its epoch millis, not DateTime.hashCode. Two DateTimes for
		// the same instant in different zones therefore hash alike, which matches equals comparing
		// dates with compareTo.
		result = prime * result + ((date == null) ? 0 : Long.valueOf(date.getMillis()).hashCode());
		result = prime * result + ((funfundid == null) ? 0 : funfundid.hashCode());
		result = prime * result + ((householdid == null) ? 0 : householdid.hashCode());
		result = prime * result + ((incident == null) ? 0 : incident.hashCode());
		result = prime * result + ((rating == null) ? 0 : rating.hashCode());
		result = prime * result + ((share == null) ? 0 : share.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares fields in a fixed order and returns false at the first difference. For most
		// fields it prints the differing field's name to standard output first, so a false result
		// leaves a line on the console.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Trigger other = (Trigger) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (!account.equals(other.account)){
			System.out.println(String.format("%s not equal", "account"));
			return false;
		}
		if (ammount == null) {
			if (other.ammount != null)
				return false;
		} else if (!ammount.equals(other.ammount)){
			System.out.println(String.format("%s not equal", "ammount"));
			return false;
		}
		if (bugtext == null) {
			if (other.bugtext != null)
				return false;
		} else if (!bugtext.equals(other.bugtext)){
			System.out.println(String.format("%s not equal", "bugtext"));
			return false;

		}
		if (completed == null) {
			if (other.completed != null)
				return false;
		} else if (!completed.equals(other.completed)){
			System.out.println(String.format("%s not equal", "completed"));
			return false;

		}
		if (couponcode == null) {
			if (other.couponcode != null)
				return false;
		} else if (!couponcode.equals(other.couponcode)){
			System.out.println(String.format("%s not equal", "coupon"));
			return false;

		}
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (other.date == null) {
			return false;
		} else if (date.compareTo(other.date)!=0){
			System.out.println(String.format("%s not equal", "date"));
			return false;

		}		
		if (funfundid == null) {
			if (other.funfundid != null)
				return false;
		} else if (!funfundid.equals(other.funfundid)){
			System.out.println(String.format("%s not equal", "funfund"));
			return false;
		}
		if (householdid == null) {
			if (other.householdid != null)
				return false;
		} else if (!householdid.equals(other.householdid)){
			System.out.println(String.format("%s not equal", "household"));
			return false;

		}
		// incident and type are enums, so identity comparison is enough. A mismatch on incident
		// returns without printing.
		if (incident != other.incident)
			return false;
		if (rating == null) {
			if (other.rating != null)
				return false;
		} else if (!rating.equals(other.rating)){
			System.out.println(String.format("%s not equal", "raiting"));
			return false;

		}
		if (share == null) {
			if (other.share != null)
				return false;
		} else if (!share.equals(other.share)){
			System.out.println(String.format("%s not equal", "share"));
			return false;

		}
		if (type != other.type){
			System.out.println(String.format("%s not equal", "type"));
			return false;

		}
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url)){
			System.out.println(String.format("%s not equal", "url"));
			return false;

		}
		return true;
	}	
	
}
