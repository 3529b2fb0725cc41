/*
 * Groups a list of StatusBadgeLW entries under a family name for one account, together with a
 * noBadgeUrl string. Builder collects badges one at a time, and build passes its own list into the
 * family constructor. The no-arg constructor and setters offer a second way to fill the fields.
 * equals and hashCode use the family name, badge list and account, and leave the URL out.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;

import java.util.ArrayList;
import java.util.List;

public class StatusBadgeLWFamily {

	List<StatusBadgeLW> badges;

	String badgefamily;

	AccountPublicView me; 
	
	String noBadgeUrl;

	/**
	 * Leaves every field null; badges must be set before toString, which iterates the list.
	 */
	public StatusBadgeLWFamily(){

	}

	public StatusBadgeLWFamily(String badgefamily, AccountPublicView me, List<StatusBadgeLW> badges, String noBadgeurl){
		this.badgefamily = badgefamily;
		this.me = me;
		this.badges = badges;
		this.noBadgeUrl = noBadgeurl;
	}

	public List<StatusBadgeLW> getBadges() {
		return badges;
	}

	public void setBadges(List<StatusBadgeLW> badges) {
		this.badges = badges;
	}

	public String getBadgefamily() {
		return badgefamily;
	}

	public void setBadgefamily(String badgefamily) {
		this.badgefamily = badgefamily;
	}

	public AccountPublicView getMe() {
		return me;
	}

	public void setMe(AccountPublicView me) {
		this.me = me;
	}
	
	

	public String getNoBadgeUrl() {
		return noBadgeUrl;
	}

	public void setNoBadgeUrl(String noBadgeUrl) {
		this.noBadgeUrl = noBadgeUrl;
	}

	/**
	 * noBadgeUrl is left out here and in equals, so families that differ only in that URL are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((badgefamily == null) ? 0 : badgefamily.hashCode());
		result = prime * result + ((badges == null) ? 0 : badges.hashCode());
		result = prime * result + ((me == null) ? 0 : me.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatusBadgeLWFamily other = (StatusBadgeLWFamily) obj;
		if (badgefamily == null) {
			if (other.badgefamily != null)
				return false;
		} else if (!badgefamily.equals(other.badgefamily))
			return false;
		if (badges == null) {
			if (other.badges != null)
				return false;
		} else if (!badges.equals(other.badges))
			return false;
		if (me == null) {
			if (other.me != null)
				return false;
		} else if (!me.equals(other.me))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BadgeLWFamily [badges=" + badgesString() + ", badgefamily=" + badgefamily
				+ ", me=" + me + "]";
	}
	
	private String badgesString(){
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		// Each badge goes on its own tab-indented line after a leading newline.
		for(StatusBadgeLW b: badges){
			sb.append("\t" + b.toString() + "\n");
		}
		return sb.toString();
	}

	public static class Builder{
		String name;
		ArrayList<StatusBadgeLW> badges;
		AccountPublicView apv;
		String nobadgeUrl;

		public Builder(String name, AccountPublicView apv, String nobadgeUrl){
			this.name = name;
			this.apv = apv;
			this.badges = new ArrayList<StatusBadgeLW>();
			this.nobadgeUrl = nobadgeUrl;
		}

		public Builder add(StatusBadgeLW toadd){
			this.badges.add(toadd);
			return this;
		}

		public StatusBadgeLWFamily build(){
			// The family receives the builder's own list, so add calls made after build also
			// change the built family's badges.
			return new StatusBadgeLWFamily(name, apv, badges, nobadgeUrl);
		}
	}
}
