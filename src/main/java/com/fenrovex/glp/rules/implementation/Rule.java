/*
 * Defines a persisted gamification rule: a name-keyed record of points per event, a points cap per
 * interval, the triggers it listens to, an enabled flag, and the TriggerFunctor that decides how
 * points are granted. Rules are normally assembled through the nested Builder. Its build() turns
 * the chosen functor type into a TriggerFunctor and passes everything to the full constructor.
 * equals and hashCode compare the same six persisted fields and leave the functor out.
 */
package com.fenrovex.glp.rules.implementation;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;

import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "gamification_rules")
public class Rule {
	
	String name;
	Double points_per_event;
	Double max_points_per_interval;
	Interval ruleinterval;
	ArrayList<GameTrigger> gt;
	Boolean enabled;
	/**
	 * Set only by the full constructor, and left out of equals, hashCode and toString.
	 */
	TriggerFunctor tf;
	
	/**
	 * No-argument constructor that JPA needs to instantiate loaded rows; every field starts null.
	 */
	public Rule(){}
	
	public Rule(String name, Double points_per_event,
			Double max_points_per_interval, Interval interval,
			ArrayList<GameTrigger> gt, Boolean enabled , TriggerFunctor tf) {
		super();
		this.name = name;
		this.points_per_event = points_per_event;
		this.max_points_per_interval = max_points_per_interval;
		this.ruleinterval = interval;
		// The trigger list is kept by reference, so later changes to the caller's list show up in
		// this rule.
		this.gt = gt;
		this.enabled = enabled;
		this.tf  = tf;
	}
	/**
	 * rule_name is the primary key, so two rules with the same name map to the same row.
	 */
	@Id
	@Column(name="rule_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getPoints_per_event() {
		return points_per_event;
	}

	public void setPoints_per_event(Double points_per_event) {
		this.points_per_event = points_per_event;
	}

	public Double getMax_points_per_interval() {
		return max_points_per_interval;
	}

	public void setMax_points_per_interval(Double max_points_per_interval) {
		this.max_points_per_interval = max_points_per_interval;
	}
	@Column(name="rule_interval")
	public Interval getRuleinterval() {
		return ruleinterval;
	}

	public void setRuleinterval(Interval ruleinterval) {
		this.ruleinterval = ruleinterval;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<GameTrigger> getGt() {
		return gt;
	}

	public void setGt(ArrayList<GameTrigger> gt) {
		this.gt = gt;
	}

	

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Collects settings through chained calls that each return this. Call order does not matter
	 * because build reads every field only when it runs. The appliesto classifications stay on the
	 * builder and appear only in its toString.
	 */
	public static class Builder {
		
		String name;
		Double points_per_event;
		Double max_points_per_interval;
		Double probability;
		Interval interval;
		ArrayList<GameTrigger> gt = new ArrayList<GameTrigger>();
		ArrayList<GameTrigger> interrupts = new ArrayList<GameTrigger>();
		Boolean enabled;
		ArrayList<LeaderBoard.Classification> appliesto = new ArrayList<LeaderBoard.Classification>();
		TriggerFunctor.Type tftype;
		
		/**
		 * enabled starts true, so a rule is on unless setEnabled(false) is called.
		 */
		public Builder(){
			enabled = true;
		}
		
		public Builder setName(String name){
			this.name = name;
			return this;
		}
		
		public Builder setPointsPerEvent(Double pointsperevent){
			this.points_per_event  = pointsperevent;
			return this;
		}
	
		public Builder setMaxPointsPerInterval(Double maxpointsperinterval){
			this.max_points_per_interval = maxpointsperinterval;
			return this;
		}
		
		public Builder setInterval(Interval i){
			interval = i;
			return this;
		}
		
		public Builder addTrigger(GameTrigger t){
			gt.add(t);
			return this;
		}
		
		public Builder addInterruptTrigger(GameTrigger t){
			interrupts.add(t);
			return this;
		}
		
		public Builder setEnabled(Boolean bool){
			this.enabled = bool;
			return this;
		}
		
		public Builder addAppliesTo(LeaderBoard.Classification at){
			appliesto.add(at);
			return this;
		}
		
		/**
		 * Read only when the functor type is PROBABLISTIC.
		 */
		public Builder addProbability(Double probability){
			this.probability = probability;
			return this;
		}
		
		public Builder addFunctor(TriggerFunctor.Type tftype){
			this.tftype = tftype;
			return this;
		}
		
		/**
		 * Maps tftype to one TriggerFunctor factory, passing the rule name as the functor's
		 * appliesto. addFunctor must be called first, because a null tftype makes the first equals
		 * call throw NullPointerException. The builder's gt list goes to both the functor and the
		 * Rule, so they share one list.
		 */
		public Rule build(){
			TriggerFunctor tf = null;
			if(tftype.equals(TriggerFunctor.Type.EVERYTIME)){
				tf = TriggerFunctor.EveryTimeTrigger(points_per_event, gt, name);
			}
			else if(tftype.equals(TriggerFunctor.Type.PROBABLISTIC)){
				tf = TriggerFunctor.ProbabilisticTrigger(points_per_event, probability, gt, name);
			}
			else if(tftype.equals(TriggerFunctor.Type.INTERRUPTABLE)){
				tf = TriggerFunctor.InterruptableTrigger(points_per_event, gt, interrupts, name);
			}
			
			// Prints the builder's full state to standard output on every build.
			System.out.println("building:"+toString());
			
			return new Rule(name, points_per_event, max_points_per_interval, interval, gt, enabled, tf);
		}

		@Override
		public String toString() {
			return "Builder [name=" + name + ", points_per_event="
					+ points_per_event + ", max_points_per_interval="
					+ max_points_per_interval + ", probability=" + probability
					+ ", interval=" + interval + ", gt=" + gt + ", interrupts="
					+ interrupts + ", enabled=" + enabled + ", appliesto="
					+ appliesto + ", tftype=" + tftype + "]";
		}

		
	}

	/**
	 * Hashes the same six fields that equals compares, with null counting as 0, so equal rules get
	 * equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((enabled == null) ? 0 : enabled.hashCode());
		result = prime * result + ((gt == null) ? 0 : gt.hashCode());
		result = prime * result
				+ ((ruleinterval == null) ? 0 : ruleinterval.hashCode());
		result = prime
				* result
				+ ((max_points_per_interval == null) ? 0
						: max_points_per_interval.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((points_per_event == null) ? 0 : points_per_event.hashCode());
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
		Rule other = (Rule) obj;
		if (enabled == null) {
			if (other.enabled != null)
				return false;
		} else if (!enabled.equals(other.enabled))
			return false;
		if (gt == null) {
			if (other.gt != null)
				return false;
		} else if (!gt.equals(other.gt))
			return false;
		// Interval constants are singletons, so reference comparison matches value comparison
		// here, null included.
		if (ruleinterval != other.ruleinterval)
			return false;
		if (max_points_per_interval == null) {
			if (other.max_points_per_interval != null)
				return false;
		} else if (!max_points_per_interval.equals(other.max_points_per_interval))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (points_per_event == null) {
			if (other.points_per_event != null)
				return false;
		} else if (!points_per_event.equals(other.points_per_event))
			return false;
		return true;
	}

	public enum Interval{
		SYSTEMIC,
		MONTHLY,
		DAILY,
		ONETIME
	}

	@Override
	public String toString() {
		return "Rule [name=" + name + ", points_per_event="
				+ points_per_event + ", max_points_per_interval="
				+ max_points_per_interval + ", interval=" + ruleinterval +", gt=" + gt + ", enabled="
				+ enabled + "]";
	}
	
}
