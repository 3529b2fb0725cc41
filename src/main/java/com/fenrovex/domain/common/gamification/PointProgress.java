/*
 * Bins a user's points into twelve equal-width time intervals sized from the earliest and latest
 * point, and carries the badges the user is working towards. Builder gathers Point objects and
 * EarningBadge entries. Build constructs the object, whose constructor runs populate to find the
 * date range and the per-interval sums, and then copies in the badges. getHistogram and
 * printHistogram both read the sums in ascending key order.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.PriorityQueue;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user's points binned into equal-width time intervals, together with the
 * upcoming badges they are working towards.
 */

public class PointProgress {
	

	private AccountPublicView Userid;
	private Long startdate, lastpointearnedat;
	private HashMap<Long,Integer> pointsperinterval;
	private HashMap<String, EarningBadge> upcommingbadges;
	/**
	 * The divisor for the interval width in populate, shared by all instances.
	 */
	private static long buckets = 12;
	static Logger logger = LoggerFactory.getLogger(PointProgress.class);

	PointProgress(AccountPublicView account, ArrayList<Point> points){
		this.Userid = account;
		this.pointsperinterval = new HashMap<Long,Integer>();
		this.upcommingbadges = new HashMap<String,EarningBadge>();
		populate(points);
	}

	@JsonProperty
	public AccountPublicView getUser(){
		return this.Userid;
	}

	@JsonProperty
	public Long getStartdate(){
		return this.startdate;
	}

	@JsonProperty
	public Long getEnddate(){
		return this.lastpointearnedat;
	}

	@JsonProperty
	public LinkedHashMap<Long, Integer> getHistogram(){
		// The priority queue hands keys back smallest first, and the LinkedHashMap keeps that
		// order, so the serialized histogram is sorted by interval.
		PriorityQueue<Long> orderedkeys = new PriorityQueue<Long>();
		for(Long l: this.pointsperinterval.keySet()){
			orderedkeys.add(l);
		}
		LinkedHashMap<Long,Integer> toreturn = new LinkedHashMap<Long,Integer>();
		while(!orderedkeys.isEmpty()){
			Long key = orderedkeys.poll();
			Integer value = this.pointsperinterval.get(key);
			toreturn.put(key, value);
		}
		return toreturn;
	}

	/**
	 * Replaces any earlier badge under the same name.
	 */
	public void setUpComming(String badgename, EarningBadge progress){
		this.upcommingbadges.put(badgename, progress);	
	}

	@Override
	public String toString(){
		return MoreObjects.toStringHelper(this).
				add("Userid",Userid).add("start", new DateTime(startdate).toString())
				.add("enddate", new DateTime(lastpointearnedat).toString()).add("histogram", printHistogram())
				.add("upcomming badges", printUpcommingBadges())
				.toString();
	}

	private String printUpcommingBadges(){
		StringBuilder sb = new StringBuilder();
		for(String badge: this.upcommingbadges.keySet()){
			sb.append(String.format("[%s --> %s] ", badge, upcommingbadges.get(badge)));
		}
		return sb.toString();
	}

	/**
	 * Iterate through points. Bin to buckets. Buckets will all be the exact same width.
	 */
	private void populate(ArrayList<Point> points){
		// Sentinels for the min and max scan; with no points they stay, so getStartdate returns
		// Long.MAX_VALUE, getEnddate returns 0 and the histogram is empty.
		this.startdate = Long.MAX_VALUE;
		this.lastpointearnedat = 0L;
		for(Point p: points){
			if(p.dateearned < this.startdate){
				startdate = p.dateearned;
			}
			if(p.dateearned > this.lastpointearnedat){
				lastpointearnedat = p.dateearned;
			}
		}

		long delta = this.lastpointearnedat - this.startdate;
		// The +1 keeps the width at least 1 when all points share one timestamp; e.g. delta = 1200
		// ms gives 1200 / 12 + 1 = 101 ms.
		long intervallength = (delta / PointProgress.buckets) + 1;
		HashMap<Long,Integer> nperinterval = new HashMap<Long,Integer>();
		// subsequent updates in any given time bucket are cumulative
		for(Point p: points){
			// Keys count from the epoch, not from startdate, so the span can touch up to 13 keys:
			// width 101 with start 100 and end 1300 gives keys 0 to 12.
			long interval = p.dateearned / intervallength;
			if(pointsperinterval.containsKey(interval)){
				int pointsbefore = pointsperinterval.get(interval);
				int pointsafter = pointsbefore + p.points;
				pointsperinterval.put(interval, pointsafter);
				nperinterval.put(interval, nperinterval.get(interval) + 1);
			}
			else{
				pointsperinterval.put(interval, p.points);
				nperinterval.put(interval, 1);
			}
		}
	}

	public String printHistogram(){
		PriorityQueue<Long> pq = new PriorityQueue<Long>();
		for(Long key: this.pointsperinterval.keySet()){
			pq.add(key);
		}
		StringBuffer sb = new StringBuffer();
		while(!pq.isEmpty()){
			Long nextkey = pq.poll();
			sb.append(String.format(" [%d -> %d] ", nextkey, this.pointsperinterval.get(nextkey)));
		}
		return sb.toString();
	}

	public static class Point implements Comparable<Point>{

		Long dateearned;
		int points;

		public Point(Long date, int points){
			this.dateearned = date;
			this.points = points;
		}

		@Override
		public int compareTo(Point arg0) {
			// Orders points by date earned; a null date throws NullPointerException.
			return this.dateearned.compareTo(arg0.dateearned);
		}

		@Override
		public String toString(){
			return MoreObjects.toStringHelper(this).
					add("date earned",new DateTime(dateearned).toString())
					.add("points",points).toString();
		}

	}

	public static class Builder{

		AccountPublicView account;
		ArrayList<Point> points;
		HashMap<String, EarningBadge> upcommingbadges;

		public Builder(AccountPublicView account){
			this.account = account;
			this.points = new ArrayList<Point>();
			this.upcommingbadges = new HashMap<String,EarningBadge>();
		}

		public Builder addPoint(Point toadd){
			this.points.add(toadd);
			return this;
		}

		public Builder addUpcommingBadge(EarningBadge eb){
			// Badges with the same display name overwrite each other, and the last one added wins.
			// Build passes these badges on to the result.
			this.upcommingbadges.put(eb.badge.getDisplayName(), eb);
			return this;
		}

		/**
		 * test method to create a variable number of points, one per day going backwards in time.
		 * @param n number of points to add
		 * @return this builder
		 */
		public Builder addTestPoints(long n){
			Long time = System.currentTimeMillis();
			for(long i = 0; i < n; i++){
				Long itime = time - (i * 24 * 60 * 60 * 1000); 
				// Values fall by one per day from 2n: with n = 3 the points are 6, 5 and 4, at
				// now, one day back and two days back; i is long, so the day offset is computed in
				// long arithmetic.
				int pts = (int)((2*n) - i);
				Point p = new Point(itime,pts);
				this.points.add(p);
			}
			return this;
		}

		public PointProgress Build(){
			PointProgress pp = new PointProgress(this.account,this.points);
			// Badges are copied after the constructor has already run populate, so they play no
			// part in the histogram.
			pp.upcommingbadges.putAll(this.upcommingbadges);
			return pp;
		}

	}

}
