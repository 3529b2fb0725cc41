/*
 * Holds an account, its current level and a progress text as a plain value object with getters and
 * setters. equals and hashCode use all three fields and treat two nulls in the same field as
 * equal.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;

/**
 * A user's current level together with a description of their progress.
 */
public class StatusProgress {

	Status.Level currentlevel;
	String progressString;
	AccountPublicView apv;
	
	/**
	 * Package-private; leaves all three fields null until the setters run.
	 */
	StatusProgress(){
		
	}
	
	public StatusProgress(AccountPublicView apv, Status.Level currentlevel, String progressString){
		this.apv = apv;
		this.progressString = progressString;
		this.currentlevel = currentlevel;
	}

	public Status.Level getCurrentlevel() {
		return currentlevel;
	}

	public void setCurrentlevel(Status.Level currentlevel) {
		this.currentlevel = currentlevel;
	}

	public String getProgressString() {
		return progressString;
	}

	public void setProgressString(String progressString) {
		this.progressString = progressString;
	}

	public AccountPublicView getApv() {
		return apv;
	}

	public void setApv(AccountPublicView apv) {
		this.apv = apv;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((apv == null) ? 0 : apv.hashCode());
		result = prime * result
				+ ((currentlevel == null) ? 0 : currentlevel.hashCode());
		result = prime * result
				+ ((progressString == null) ? 0 : progressString.hashCode());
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
		StatusProgress other = (StatusProgress) obj;
		if (apv == null) {
			if (other.apv != null)
				return false;
		} else if (!apv.equals(other.apv))
			return false;
		// Levels are enum constants, so comparing references is enough and also covers the case
		// where both are null.
		if (currentlevel != other.currentlevel)
			return false;
		if (progressString == null) {
			if (other.progressString != null)
				return false;
		} else if (!progressString.equals(other.progressString))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StatusProgress [currentlevel=" + currentlevel
				+ ", progressString=" + progressString + ", apv=" + apv + "]";
	}

}
