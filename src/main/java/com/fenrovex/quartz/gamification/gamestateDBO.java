/*
 * JPA entity, audited by Hibernate Envers and keyed by its one-to-one account, holding one
 * account's raw gamification counters. It has four status totals and four daily counters, and each
 * daily counter is paired with a timestamp in epoch milliseconds. The account constructor zeroes
 * every counter and stamps every timestamp with the current time. The no-argument constructor
 * leaves them all null. equals and hashCode work field by field, treating null as equal only to
 * null.
 */
package com.fenrovex.quartz.gamification;

import com.fenrovex.db.domain.AccountDbObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * simple relational database object for many game type purposes
 */
@Entity
@Table(name="game_state")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class gamestateDBO implements Serializable {
	
	/**
	 * No-argument constructor that JPA needs; every counter and timestamp starts null, so the
	 * boxed getters can return null until a row is loaded or setters run.
	 */
	public gamestateDBO(){
		
	}
	
	/**
	 * The account must be non-null for toString to work, and hashCode reads its id whenever it is
	 * set.
	 */
	public gamestateDBO(AccountDbObject adbo){
		this.account = adbo;


		// Starting at 0 rather than null lets callers unbox and add to these counters at once;
		// unboxing a null Integer would throw.
		this.status_referrer = 0;
		this.status_responsibiller = 0;
		this.status_social = 0;
		this.status_points = 0;
		
		this.daily_sensibill = 0;
		this.daily_tribill = 0;
		this.daily_social_engagement = 0;
		this.daily_socialbill = 0;
		
		// Each timestamp comes from its own System.currentTimeMillis call, so the four values can
		// differ by a few milliseconds.
		this.daily_sensibill_touch = System.currentTimeMillis();
		this.daily_tribill_touch = System.currentTimeMillis();
		this.daily_social_engagtement_touch = System.currentTimeMillis();
		this.daily_socialbill_touch= System.currentTimeMillis();	
	}
	
	private static final long serialVersionUID = 1L;

	//account
	private AccountDbObject account;
	
	//status badges
	private Integer status_responsibiller;
	private Integer status_referrer;
	private Integer status_social;
	private Integer status_points;
	
	//daily counters with their last touch times
	private Integer daily_sensibill;
	/**
	 * Values are milliseconds since the epoch, the unit System.currentTimeMillis returns; every
	 * later _touch field uses the same unit.
	 */
	private Long daily_sensibill_touch;

	private Integer daily_tribill;
	private Long daily_tribill_touch;

	private Integer daily_social_engagement;
	private Long daily_social_engagtement_touch;

	private Integer daily_socialbill;
	private Long daily_socialbill_touch;
	
	/**
	 * These annotations make JPA use property access, so each get/set pair below is a mapped
	 * column, and a new field needs both. The account_id join column is also the primary key.
	 */
	@Id
	@OneToOne
	@JoinColumn( name = "account_id", nullable=false, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}
	public void setAccount(AccountDbObject account) {
		this.account = account;
	}
	/**
	 * Returns a boxed Integer, which is null on an entity built with the no-argument constructor.
	 */
	public Integer getStatus_responsibiller() {
		return status_responsibiller;
	}
	public void setStatus_responsibiller(Integer status_responsibiller) {
		this.status_responsibiller = status_responsibiller;
	}
	public Integer getStatus_referrer() {
		return status_referrer;
	}
	public void setStatus_referrer(Integer status_referrer) {
		this.status_referrer = status_referrer;
	}
	public Integer getStatus_social() {
		return status_social;
	}
	public void setStatus_social(Integer status_social) {
		this.status_social = status_social;
	}
	public Integer getDaily_sensibill() {
		return daily_sensibill;
	}
	public void setDaily_sensibill(Integer daily_sensibill) {
		this.daily_sensibill = daily_sensibill;
	}
	/**
	 * This is a boxed Long, so it can be null; unboxing it to a primitive long then throws
	 * NullPointerException.
	 */
	public Long getDaily_sensibill_touch() {
		return daily_sensibill_touch;
	}
	public void setDaily_sensibill_touch(Long daily_sensibill_touch) {
		this.daily_sensibill_touch = daily_sensibill_touch;
	}
	public Integer getDaily_tribill() {
		return daily_tribill;
	}
	public void setDaily_tribill(Integer daily_tribill) {
		this.daily_tribill = daily_tribill;
	}
	public Long getDaily_tribill_touch() {
		return daily_tribill_touch;
	}
	public void setDaily_tribill_touch(Long daily_tribill_touch) {
		this.daily_tribill_touch = daily_tribill_touch;
	}
	public Integer getDaily_social_engagement() {
		return daily_social_engagement;
	}
	public void setDaily_social_engagement(Integer daily_social_engagement) {
		this.daily_social_engagement = daily_social_engagement;
	}
	public Long getDaily_social_engagtement_touch() {
		return daily_social_engagtement_touch;
	}
	public void setDaily_social_engagtement_touch(Long daily_social_engagtement_touch) {
		this.daily_social_engagtement_touch = daily_social_engagtement_touch;
	}
	public Integer getDaily_socialbill() {
		return daily_socialbill;
	}
	public void setDaily_socialbill(Integer daily_socialbill) {
		this.daily_socialbill = daily_socialbill;
	}
	public Long getDaily_socialbill_touch() {
		return daily_socialbill_touch;
	}
	public void setDaily_socialbill_touch(Long daily_socialbill_touch) {
		this.daily_socialbill_touch = daily_socialbill_touch;
	}
	public Integer getStatus_points() {
		return status_points;
	}
	public void setStatus_points(Integer status_points) {
		this.status_points = status_points;
	}
	/**
	 * Mixes the account's id with the counter and timestamp fields using multiplier 31, counting
	 * each null as 0. Because the account part calls account.getId(), that id must be non-null
	 * whenever account is set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.getId().hashCode());
		result = prime * result + ((daily_sensibill == null) ? 0 : daily_sensibill.hashCode());
		result = prime * result + ((daily_sensibill_touch == null) ? 0 : daily_sensibill_touch.hashCode());
		result = prime * result + ((daily_social_engagement == null) ? 0 : daily_social_engagement.hashCode());
		result = prime * result
				+ ((daily_social_engagtement_touch == null) ? 0 : daily_social_engagtement_touch.hashCode());
		result = prime * result + ((daily_socialbill == null) ? 0 : daily_socialbill.hashCode());
		result = prime * result + ((daily_socialbill_touch == null) ? 0 : daily_socialbill_touch.hashCode());
		result = prime * result + ((daily_tribill == null) ? 0 : daily_tribill.hashCode());
		result = prime * result + ((daily_tribill_touch == null) ? 0 : daily_tribill_touch.hashCode());
		result = prime * result + ((status_referrer == null) ? 0 : status_referrer.hashCode());
		result = prime * result + ((status_responsibiller == null) ? 0 : status_responsibiller.hashCode());
		result = prime * result + ((status_social == null) ? 0 : status_social.hashCode());
		return result;
	}
	/**
	 * Compares the account with its own equals, then each boxed field in turn. Two nulls count as
	 * equal, and null against a value counts as unequal. The first difference ends the check with
	 * false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		gamestateDBO other = (gamestateDBO) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (!account.equals(other.account))
			return false;
		if (daily_sensibill == null) {
			if (other.daily_sensibill != null)
				return false;
		} else if (!daily_sensibill.equals(other.daily_sensibill))
			return false;
		if (daily_sensibill_touch == null) {
			if (other.daily_sensibill_touch != null)
				return false;
		} else if (!daily_sensibill_touch.equals(other.daily_sensibill_touch))
			return false;
		if (daily_social_engagement == null) {
			if (other.daily_social_engagement != null)
				return false;
		} else if (!daily_social_engagement.equals(other.daily_social_engagement))
			return false;
		if (daily_social_engagtement_touch == null) {
			if (other.daily_social_engagtement_touch != null)
				return false;
		} else if (!daily_social_engagtement_touch.equals(other.daily_social_engagtement_touch))
			return false;
		if (daily_socialbill == null) {
			if (other.daily_socialbill != null)
				return false;
		} else if (!daily_socialbill.equals(other.daily_socialbill))
			return false;
		if (daily_socialbill_touch == null) {
			if (other.daily_socialbill_touch != null)
				return false;
		} else if (!daily_socialbill_touch.equals(other.daily_socialbill_touch))
			return false;
		if (daily_tribill == null) {
			if (other.daily_tribill != null)
				return false;
		} else if (!daily_tribill.equals(other.daily_tribill))
			return false;
		if (daily_tribill_touch == null) {
			if (other.daily_tribill_touch != null)
				return false;
		} else if (!daily_tribill_touch.equals(other.daily_tribill_touch))
			return false;
		if (status_referrer == null) {
			if (other.status_referrer != null)
				return false;
		} else if (!status_referrer.equals(other.status_referrer))
			return false;
		if (status_responsibiller == null) {
			if (other.status_responsibiller != null)
				return false;
		} else if (!status_responsibiller.equals(other.status_responsibiller))
			return false;
		if (status_social == null) {
			if (other.status_social != null)
				return false;
		} else if (!status_social.equals(other.status_social))
			return false;
		return true;
	}
	/**
	 * Reads account.getId() directly, so calling this with a null account throws
	 * NullPointerException.
	 */
	@Override
	public String toString() {
		return "gamestateDBO [account=" + account.getId() + ", status_responsibiller=" + status_responsibiller
				+ ", status_referrer=" + status_referrer + ", status_social=" + status_social + ", daily_sensibill="
				+ daily_sensibill + ", daily_sensibill_touch=" + daily_sensibill_touch + ", daily_tribill="
				+ daily_tribill + ", daily_tribill_touch=" + daily_tribill_touch + ", daily_social_engagement="
				+ daily_social_engagement + ", daily_social_engagtement_touch=" + daily_social_engagtement_touch
				+ ", daily_socialbill=" + daily_socialbill + ", daily_socialbill_touch=" + daily_socialbill_touch + "]";
	}
	
	

}
