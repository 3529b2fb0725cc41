/*
 * Audited entity for a coupon code's reward limits: the code is the key, with a maximum number of
 * claims, counters of the claims made, and two money amounts, a base reward and one given after a
 * survey. The constructor starts both counters at zero. Nothing here checks the counters against
 * the maximum.
 */
package com.fenrovex.db.domain;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "coupon_rewards")
@Audited
public class CouponDbObject {
	
	private String couponCode;
	private Integer maxInstances;
	private Integer claimedInstances;
	private MoneyDbObject reward;

	private MoneyDbObject rewardAfterSurvey;
	private Integer claimedInstancesAfterSurvey;


	
	public CouponDbObject(){}
	/**
	 * max is autoboxed into maxInstances; r1 becomes the base reward and r2 the after-survey
	 * reward.
	 */
	public CouponDbObject(String couponCode,int max,
			MoneyDbObject r1, MoneyDbObject r2){
		this.couponCode = couponCode;
		this.maxInstances = max;
		this.claimedInstances = 0;
		this.reward = r1;
		
		this.rewardAfterSurvey = r2;
		this.claimedInstancesAfterSurvey = 0;
	}
	
	@Id
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	
	@Column(nullable = false)
	public Integer getMaxInstances() {
		return maxInstances;
	}
	public void setMaxInstances(Integer maxInstances) {
		this.maxInstances = maxInstances;
	}
	
	@Column(nullable = false )
	public Integer getClaimedInstances() {
		return claimedInstances;
	}
	public void setClaimedInstances(Integer claimedInstances) {
		this.claimedInstances = claimedInstances;
	}
	
	@Embedded
	public MoneyDbObject getReward() {
		return reward;
	}
	public void setReward(MoneyDbObject reward) {
		this.reward = reward;
	}
	
	/**
	 * Both rewards embed MoneyDbObject, so without these overrides their amountAsMicros and
	 * currency properties would claim the same columns. The second reward uses r2_amount_as_micros
	 * and r2_currency instead.
	 */
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "amountAsMicros", column = @Column(name="r2_amount_as_micros" ) ),
		@AttributeOverride(name = "currency"      , column = @Column(name="r2_currency") )
	})
	public MoneyDbObject getRewardAfterSurvey() {
		return rewardAfterSurvey;
	}
	public void setRewardAfterSurvey(MoneyDbObject reward) {
		this.rewardAfterSurvey = reward;
	}

	/**
	 * Nullable, so stored rows may hold null here even though the constructor sets 0.
	 */
	@Column(nullable = true )
	public Integer getClaimedInstancesAfterSurvey() {
		return claimedInstancesAfterSurvey;
	}
	public void setClaimedInstancesAfterSurvey(Integer claimedInstancesAfterSurvey) {
		this.claimedInstancesAfterSurvey = claimedInstancesAfterSurvey;
	}
	/**
	 * Includes both rewards through MoneyDbObject's own toString.
	 */
	@Override
	public String toString() {
		return "CouponDbObject [couponCode=" + couponCode
				+ ", maxInstances=" + maxInstances + ", claimedInstances="
				+ claimedInstances + ", reward=" + reward + ", rewardAfterSurvey=" + rewardAfterSurvey
				+ ", claimedInstancesAfterSurvey=" + claimedInstancesAfterSurvey +"]";
	}
	
	
}
