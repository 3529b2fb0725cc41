/*
 * Bundles an account's public view with its status badge families and other badge families, and
 * derives an overall level for the account. The level is computed once in the constructor from the
 * badges marked as owned across all status families. The setters replace fields without
 * recomputing it, so myLevel changes only through setMyLevel after construction. Equality, hash
 * and toString cover all four fields.
 */
package com.fenrovex.glp2.core;

import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusBadgeLW;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountPublicViewDto;

import java.util.List;

public class GamificationProfileDto {
	AccountPublicViewDto me;
	List<StatusBadgeLWFamily> statusBadgeFamilies;
	StatusBadgeLW.Level myLevel;
	List<BadgeLWFamily> otherBadges;

	public GamificationProfileDto(AccountPublicViewDto me, List<StatusBadgeLWFamily> statusBadges, List<BadgeLWFamily> otherBadges) {
		this.me = me;
		this.statusBadgeFamilies=statusBadges;
		this.otherBadges=otherBadges;
		// Runs after statusBadgeFamilies is assigned because it reads that list. The statusBadges
		// argument must be non-null, since the loop iterates it directly.
		setmyLevel();
	}

	/**
	 * Counts owned gold, silver and bronze badges across every status family, then picks the
	 * highest tier present. For example, owned badges GOLD, SILVER, BRONZE give g=1 and yield
	 * GOLD. Owned SILVER and BRONZE only give g=0, s=1 and yield SILVER. If nothing is owned, the
	 * level is MEMBER.
	 */
	private void setmyLevel() {
		int g=0;
		int s=0;
		int b=0;
		boolean byPass=false;
		for(StatusBadgeLWFamily sbf: statusBadgeFamilies){
			for(StatusBadgeLW badge:sbf.getBadges()){
				if(badge.getHas()){
					if(badge.getLevel()==StatusBadgeLW.Level.GOLD){
						g++;
					}
					if(badge.getLevel()==StatusBadgeLW.Level.SILVER){
						s++;
					}
					if(badge.getLevel()==StatusBadgeLW.Level.BRONZE){
						b++;
					}
					if(badge.getBadgefamily().equals("REFERER")){
					}
				}				
			}
		}
		if(!byPass){
			// PLATINUM needs a gold count of exactly three. Any other positive gold count falls to
			// GOLD.
			if(g==3){
				this.myLevel=StatusBadgeLW.Level.PLATINUM;
			}else if(g>0){
				this.myLevel=StatusBadgeLW.Level.GOLD;
			}else if(s>0){
				this.myLevel=StatusBadgeLW.Level.SILVER;
			}else if(b>0){
				this.myLevel=StatusBadgeLW.Level.BRONZE;
			}else{
				this.myLevel=StatusBadgeLW.Level.MEMBER;
			}
		}
	}

	public AccountPublicViewDto getMe() {
		return me;
	}

	public void setMe(AccountPublicViewDto me) {
		this.me = me;
	}

	public List<StatusBadgeLWFamily> getStatusBadgeFamilies() {
		return statusBadgeFamilies;
	}

	public void setStatusBadgeFamilies(List<StatusBadgeLWFamily> statusBadgeFamilies) {
		this.statusBadgeFamilies = statusBadgeFamilies;
	}

	public StatusBadgeLW.Level getMyLevel() {
		return myLevel;
	}

	public void setMyLevel(StatusBadgeLW.Level myLevel) {
		this.myLevel = myLevel;
	}

	public List<BadgeLWFamily> getOtherBadges() {
		return otherBadges;
	}

	public void setOtherBadges(List<BadgeLWFamily> otherBadges) {
		this.otherBadges = otherBadges;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((me == null) ? 0 : me.hashCode());
		result = prime * result + ((myLevel == null) ? 0 : myLevel.hashCode());
		result = prime * result + ((otherBadges == null) ? 0 : otherBadges.hashCode());
		result = prime * result + ((statusBadgeFamilies == null) ? 0 : statusBadgeFamilies.hashCode());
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
		GamificationProfileDto other = (GamificationProfileDto) obj;
		if (me == null) {
			if (other.me != null)
				return false;
		} else if (!me.equals(other.me))
			return false;
		if (myLevel != other.myLevel)
			return false;
		if (otherBadges == null) {
			if (other.otherBadges != null)
				return false;
		} else if (!otherBadges.equals(other.otherBadges))
			return false;
		if (statusBadgeFamilies == null) {
			if (other.statusBadgeFamilies != null)
				return false;
		} else if (!statusBadgeFamilies.equals(other.statusBadgeFamilies))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "GamificationProfileDto [me=" + me + ", statusBadgeFamilies=" + statusBadgeFamilies + ", myLevel="
				+ myLevel + ", otherBadges=" + otherBadges + "]";
	}

}
