/*
 * Describes one gamification event for an account: an action, a type, a time and a payload that is
 * either a point update or a badge update. The type decides which payload matters. hashCode and
 * equals read the badge payload only for BADGE and the point payload only for POINT, and toString
 * prints the badge payload for BADGE and the point payload for any other type. The uuid is carried
 * and printed but plays no part in equality or hashing.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.GameUpdate;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

public class GameUpdateDto {
	AccountPublicViewDto account;
	GameUpdate.Action action;
	GameUpdate.Type type;
	DateTime earnedon;
	PointUpdateDto pointupdate;
	BadgeUpdateDto badgeupdate;
	String uuid;
	
	@JsonProperty
	public AccountPublicViewDto getAccount() {
		return account;
	}
	public void setAccount(AccountPublicViewDto account) {
		this.account = account;
	}
	@JsonProperty
	public GameUpdate.Action getAction() {
		return action;
	}
	public void setAction(GameUpdate.Action action) {
		this.action = action;
	}
	@JsonProperty
	public GameUpdate.Type getType() {
		return type;
	}
	public void setType(GameUpdate.Type type) {
		this.type = type;
	}
	@JsonProperty
	public DateTime getEarnedon() {
		return earnedon;
	}
	public void setEarnedon(DateTime earnedon) {
		this.earnedon = earnedon;
	}
	@JsonProperty
	public PointUpdateDto getPointupdate() {
		return pointupdate;
	}
	public void setPointupdate(PointUpdateDto pointupdate) {
		this.pointupdate = pointupdate;
	}
	@JsonProperty
	public BadgeUpdateDto getBadgeupdate() {
		return badgeupdate;
	}
	public void setBadgeupdate(BadgeUpdateDto badgeupdate) {
		this.badgeupdate = badgeupdate;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * Each part folds in as result = 31 * result + h, with h = 0 for null or for a payload the
	 * type makes irrelevant. For a POINT update the badge payload adds 0, so two POINT updates
	 * that differ only in badgeupdate hash alike, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		result = prime * result + ((action == null) ? 0 : action.hashCode());
		result = prime * result
				+ ((type != GameUpdate.Type.BADGE || badgeupdate == null) ? 0 : badgeupdate.hashCode());
		result = prime * result
				+ ((earnedon == null) ? 0 : earnedon.hashCode());
		result = prime * result
				+ ((type != GameUpdate.Type.POINT || pointupdate == null) ? 0 : pointupdate.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	/**
	 * Type is compared before the payloads, so at the payload checks both objects share one type
	 * and only the payload that type selects is compared; account, action, type and earnedon must
	 * be non-null on this object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameUpdateDto that = (GameUpdateDto) obj;
		if (!this.account.equals(that.account))
			return false;
		if (!this.action.equals(that.action))
			return false;
		if (!this.type.equals(that.type))
			return false;
		if (!this.earnedon.equals(that.earnedon))
			return false;
		if (this.type.equals(GameUpdate.Type.BADGE)
				&& !this.badgeupdate.equals(that.badgeupdate))
			return false;
		if (this.type.equals(GameUpdate.Type.POINT)
				&& !this.pointupdate.equals(that.pointupdate))
			return false;
		return true;
	}
	
	/**
	 * For any type other than BADGE the point payload is printed, so it must be non-null then,
	 * just as the badge payload must be for BADGE.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", uuid)
		.add("account", account).add("type", type)
		.add("action", action).add("on", earnedon).add("payload",(this.type == GameUpdate.Type.BADGE)? this.badgeupdate.toString(): this.pointupdate.toString()).toString();
	}
	
}
