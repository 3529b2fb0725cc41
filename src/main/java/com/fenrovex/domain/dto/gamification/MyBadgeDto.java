/*
 * Records one badge an account earned and when, exposed to Jackson through annotated getters;
 * equality compares all three fields.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class MyBadgeDto {
	
	BadgeDto badge;
	DateTime earnedon;
	AccountPublicViewDto account;
	@JsonProperty
	public BadgeDto getBadge() {
		return badge;
	}
	public void setBadge(BadgeDto badge) {
		this.badge = badge;
	}
	@JsonProperty
	public DateTime getEarnedon() {
		return earnedon;
	}
	public void setEarnedon(DateTime earnedon) {
		this.earnedon = earnedon;
	}
	@JsonProperty
	public AccountPublicViewDto getAccount() {
		return account;
	}
	public void setAccount(AccountPublicViewDto account) {
		this.account = account;
	}
	/**
	 * The earned-on time is compared with Joda's DateTime.equals, which also checks chronology and
	 * time zone, so the same instant in two zones is not equal; this object's fields must be
	 * non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MyBadgeDto that = (MyBadgeDto) obj;
		if(!this.badge.equals(that.badge))
				return false;
		if(!this.earnedon.equals(that.earnedon))
			return false;
		if(!this.account.equals(that.account))
			return false;
		
		return true;
	}
	
	

}
