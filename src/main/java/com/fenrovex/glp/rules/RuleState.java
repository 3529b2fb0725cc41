/*
 * Tracks one rule's progress: points earned, the time of the last update and the hot-streak flag.
 */
package com.fenrovex.glp.rules;

import org.joda.time.DateTime;

public class RuleState {

	public Long pointsfromrule=(long) 0;
	public DateTime lastupdate;
	public Boolean hotstreak;
	
	
	public RuleState()
	{
		
		// lastupdate is still null here, and Joda reads a null instant as now, so a new state is
		// stamped with its creation time.
		lastupdate=new DateTime(lastupdate);
		hotstreak=false;
	}
	public Long getPointsfromrule() {
		return pointsfromrule;
	}


	public void setPointsfromrule(Long pointsfromrule) {
		this.pointsfromrule = pointsfromrule;
	}


	public DateTime getLastupdate() {
		return lastupdate;
	}


	public void setLastupdate(DateTime lastupdate) {
		this.lastupdate = lastupdate;
	}


	public Boolean getHotstreak() {
		return hotstreak;
	}


	public void setHotstreak(Boolean hotstreak) {
		this.hotstreak = hotstreak;
	}
	

}
