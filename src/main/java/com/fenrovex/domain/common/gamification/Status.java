/*
 * Records a user's level and stamps it with the current time at construction. equals compares
 * timestamp, user and level, so two statuses with the same user and level made in different
 * milliseconds are unequal.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

/**
 * The level a user has reached, and when it was recorded.
 */
public class Status {

	public enum Level {MEMBER, 
		BRONZE, SILVER, GOLD, PLATINUM,
		DAILY, WEEKLY, MONTLHY, QUARTERLY, SEMESTERLY, YEARLY};
		public AccountPublicView user;
		public Level level;
		public DateTime updated;

		public Status(AccountPublicView user, Level level){
			this.user = user;
			this.level = level;
			// Set once at construction; nothing in this class updates it afterwards.
			this.updated = new DateTime(System.currentTimeMillis());
		}

		@JsonProperty
		public AccountPublicView getUser() {
			return user;
		}
		@JsonProperty
		public Level getLevel() {
			return level;
		}
		@JsonProperty
		public DateTime getUpdated() {
			return updated;
		}

		@Override
		public String toString(){
			return MoreObjects.toStringHelper(this).add("Username", this.user)
					.add("Level,", level)
					.add("time",this.updated.toString()).toString();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Status that = (Status) obj;
			// A null field in this object throws NullPointerException here rather than returning
			// false.
			if (!this.updated.equals(that.updated)){return false;}
			if (!this.user.equals(that.user)){return false;}
			if (!this.level.equals(that.level)) return false; 

			return true;
		}





}
