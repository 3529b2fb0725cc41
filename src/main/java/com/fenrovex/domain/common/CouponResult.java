/*
 * Carries the outcome of a coupon claim: the claiming account's public view, the coupon code, any
 * reward money and a status.
 */
package com.fenrovex.domain.common;

public class CouponResult {
	public enum Status{REQUESTED, COMPLETED_NOREWARD, COMPLETED_REWARD, COMPLETED_INVALIDCOUPON, USER_ALREADY_CLAIMED};

	AccountPublicView account;	
	String couponCode;
	Money reward;
	Status status;


	/**
	 * Leaves every field null, including status, until a setter or the factory fills them.
	 */
	public CouponResult(){}
	
	/**
	 * Sets account and code in both cases; a non-null reward yields COMPLETED_REWARD, while null
	 * clears the reward and yields COMPLETED_NOREWARD.
	 */
	public void setReward(AccountPublicView apv, String couponcode, Money reward) {
		if (reward!=null) {
			this.account=apv;
			this.reward = reward;
			this.couponCode = couponcode;
			this.status = Status.COMPLETED_REWARD;			
		}
		else {
			this.account=apv;
			this.reward = null;
			this.status = Status.COMPLETED_NOREWARD;	
			this.couponCode=couponcode;
		}
	}

	public AccountPublicView getAccount() {
		return account;
	}
	public void setAccount(AccountPublicView account) {
		this.account = account;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponcode) {
		this.couponCode = couponcode;
	}
	public Money getReward() {
		return reward;
	}
	public void setReward(Money reward) {
		this.reward = reward;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * Converts the full account to its public view and leaves reward null.
	 */
	public static CouponResult invalidCoupon(Account account, String couponcode) {
		CouponResult cr = new CouponResult();
		cr.account=AccountPublicView.fromAccount(account);
		cr.couponCode=couponcode;
		cr.status=Status.COMPLETED_INVALIDCOUPON;
		return cr;
	}
}
