/*
 * Totals a user's points per tag and per fixed-length time slot, with slot indices counted from
 * the epoch rather than from the start time. Builder collects Point objects, a time range and a
 * window length, and Build feeds every stored point through addPoint. addPoint drops points
 * outside the inclusive range, then adds the point's value to each of its tags and to the sumtotal
 * entry. Point always appends "total" to its tags, so each accepted point is counted both under
 * "total" and under sumtotal.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.HashMap;

import jersey.repackaged.com.google.common.base.Joiner;
import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups all points that you've earned into windows of a fixed length
 * (day/week/month/year) and keeps that histogram as
 * <"allocation", <timeslot, #points>>, plus a running total per timeslot.
 * 
 * Means that addPoint will mutate the whole thing.
 */
public class PointHistogram {

	/**
	 * Tag to (slot index to summed points); the sumtotal key holds every accepted point once per
	 * slot.
	 */
	private HashMap<String, HashMap<Long, Integer>> state;
	private AccountPublicView account;
	private Long intervallength;
	private WindowLength windowlength;
	private Long start; private Long end;
	public final static String total = "sumtotal";
	
	public static Logger logger = LoggerFactory.getLogger(PointHistogram.class);
	
	public enum WindowLength{
		DAY, WEEK, MONTH, YEAR
	}
	
	/**
	 * Points earned before start or after end are ignored.
	 * @param user
	 * @param start
	 * @param end
	 * @param wl
	 */
	public PointHistogram(AccountPublicView user, Long start, Long end, WindowLength wl){
		this.account = user;
		this.state = new HashMap<String, HashMap<Long, Integer>>();
		this.windowlength = wl;
		// Must be set before any addPoint, since slot indices divide by intervallength; a null
		// window length throws NullPointerException at the switch.
		this.intervallength = fromwindowlength(wl);
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Sets intervallength as a side effect and also returns it; e.g. WEEK gives 86,400,000 × 7 =
	 * 604,800,000 ms.
	 */
	private Long fromwindowlength(WindowLength wl){
		long msperday  = 1000 * 60 * 60 * 24;
		switch(wl){
		case DAY:
			this.intervallength = msperday;
			break;
		case WEEK:
			this.intervallength = msperday * 7;
			break;
		case MONTH:
			//ignoring any adjustments for leap year, this is approximate!
			this.intervallength = msperday * 30;
			break;
		case YEAR:
			this.intervallength = msperday * 365;
			break;
		}
		return this.intervallength;
	}
	
	/**
	 * Both bounds are inclusive, so a point exactly at start or end is kept; a null start or end
	 * fails on unboxing.
	 */
	public boolean pointvalid(Point p){
		if (p.when < this.start){return false;}
		if (p.when > this.end){return false;}
		return true;
	}
	
	public void addPoint(Point p){
		if(!pointvalid(p)){
			return;
		}
		// Counts whole windows since the epoch: with DAY, when = 172,800,000 gives slot 2,
		// whatever start is.
		Long interval = p.when / this.intervallength;
		// A tag listed twice in how is added twice to the same slot.
		for(String s: p.how){
			if(!this.state.containsKey(s)){
				state.put(s, new HashMap<Long, Integer>());
			}
			if(!this.state.get(s).containsKey(interval)){
				this.state.get(s).put(interval, 0);
			}
			Integer prescore = this.state.get(s).get(interval);
			Integer update = prescore + p.howmuch;
			this.state.get(s).put(interval, update);
		}
		if(!this.state.containsKey(PointHistogram.total)){
			this.state.put(PointHistogram.total, new HashMap<Long, Integer>());
		}
		if(!this.state.get(PointHistogram.total).containsKey(interval)){
			this.state.get(PointHistogram.total).put(interval,0);
		}
		this.state.get(PointHistogram.total).put(interval, this.state.get(PointHistogram.total).get(interval) + p.howmuch);
	}

	@JsonProperty
	public AccountPublicView getUsername() {
		return account;
	}

	@JsonProperty
	public HashMap<String, HashMap<Long, Integer>> getState() {
		return state;
	}
	@JsonProperty
	public WindowLength getWindowLength() {
		return windowlength;
	}

	
	public String printsubstate(HashMap<Long,Integer> input){
		StringBuilder sb = new StringBuilder();
		Joiner.MapJoiner joiner = Joiner.on(" , ").withKeyValueSeparator("->");
		joiner.appendTo(sb, input);
		return sb.toString();
	}
	
	public String stateString(){
		StringBuilder sb = new StringBuilder();
		// Entries come out in HashMap iteration order, not sorted by tag or slot.
		for(String s: this.state.keySet()){
			sb.append(String.format("{%s : %s}\t",s, printsubstate(this.state.get(s))));
		}
		return sb.toString();
	}
	
	@Override
	public String toString(){
		return MoreObjects.toStringHelper(this)
		.add("Username", this.account)
		.add("WindowLength", this.windowlength)
		.add("State", stateString())
		.toString();
	}

	public static class Point{
		
		Long when; Integer howmuch; ArrayList<String> how;
		public Point(Long when, Integer howmuch, String how){
			this.when = when;
			this.howmuch = howmuch;
			this.how = new ArrayList<String>();
			// Splits on every pipe and keeps empty pieces, so "Social|SocialTribal|Tribal" yields
			// Social, SocialTribal and Tribal before total, while "a||b" also yields an empty tag;
			// a null how throws NullPointerException.
			if(how.contains("|")){
				Iterable<String> splits = Splitter.onPattern("\\|").split(how);
				for(String s: splits){
					this.how.add(s);
				}
			}
			else{
				this.how.add(how);
			}
			this.how.add("total");
		}
		
		public void addHow(String how){
			this.how.add(how);
		}
		
		@Override
		public String toString(){
			return MoreObjects.toStringHelper(this).
					add("when", new DateTime(when).toString())
					.add("pointsearned", howmuch)
					.add("how?", Joiner.on(",").join(how))
					.toString();
		}
	}


	public static class Builder{
		
		private AccountPublicView acct;
		private Long start, end; 
		private WindowLength wl;
		private ArrayList<Point> points;
		
		public Builder(AccountPublicView acct){
			this.acct = acct;
			// The defaults accept every non-negative timestamp and use one-day windows.
			this.start = 0l;
			this.end = Long.MAX_VALUE;
			this.wl = WindowLength.DAY;
			this.points = new ArrayList<Point>();
		}
		
		public Builder setStartTime(Long time){
			this.start = time;
			return this;
		}
		
		public Builder setEndTime(Long time){
			this.end = time;
			return this;
		}
		
		public Builder setLength(WindowLength wl){
			this.wl = wl;
			return this;
		}
		
		public Builder addPoint(Point p){
			this.points.add(p);
			return this;
		}
		
		/**
		 * adds a series of points at regular intervals going backwards in time.
		 * @param n number of points to add
		 */
		public Builder addTestPoints(long n){
			Long time = System.currentTimeMillis();
			for(long i = 0; i < n; i++){
				// Points are 12 hours apart, so most daily slots get two of them; i is long, so
				// the offset is computed in long arithmetic.
				Long itime = time - (i * 12 * 60 * 60 * 1000); 
				// Values fall from 2n to 2: with n = 3 the points are 6, 4 and 2, tagged in turn
				// Social, Social|SocialTribal|Tribal and Responsible|Tribal.
				int points = (int)((n-i) * 2);
				Point p;
				if(i%3 == 0){
					p = new Point(itime,points,"Social");
				}
				else if(i%3 == 1){
					p = new Point(itime,points,"Social|SocialTribal|Tribal");
				}
				else{
					p = new Point(itime,points,"Responsible|Tribal");
				}
				this.points.add(p);
			}
			return this;
		}
		
		public PointHistogram Build(){
			// Points are applied only here, so a range or window set after addPoint still governs
			// every point.
			PointHistogram ph = new PointHistogram(acct, start, end, wl);
			for(Point p: this.points){
				ph.addPoint(p);
			}
			return ph;
		}
	}
}
