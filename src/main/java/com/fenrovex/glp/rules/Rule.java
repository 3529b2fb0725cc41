/*
 * Base of all rules: it holds the triggers a rule answers, whether it is enabled, its type, its
 * badges, leaderboards, reasons and point function. Subclasses call one of the two constructors,
 * then set pf themselves. fromList turns "key,value" strings into a badge map, and
 * LinkedHashtoList turns that map back into sorted "key(value)" text. toString and toCSSsuper give
 * the shared half of each subclass's text and CSV output.
 */
package com.fenrovex.glp.rules;

import com.fenrovex.glp.rules.pointfunctions.PointFunction;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

import jersey.repackaged.com.google.common.base.Joiner;

/**
 * The base class for all rules
 */
public abstract class Rule {

	ArrayList<GameTrigger> applicabletriggers;
	boolean enabled;
	RuleType rt;
	LinkedHashMap<Integer,String> badges;
	ArrayList<String> leaderboards;
	/**
	 * Left null by this class; each subclass must assign it, since toString calls pf.toString().
	 */
	PointFunction pf;
	ArrayList<String> reasons;
	
	Rule (ArrayList<GameTrigger> triggers, boolean enabled, RuleType rt,ArrayList<String> badges,ArrayList<String> leaderboards,ArrayList<String> reasons)
	{
		subconstructor(triggers,enabled,rt,badges,leaderboards,reasons);
	}
	
	//helper if you don't want to bother with array constructor
	Rule(GameTrigger trigger,boolean enabled,RuleType rt,ArrayList<String> badges,ArrayList<String> leaderboards,ArrayList<String> reasons)
	{
		ArrayList<GameTrigger> triggers = new ArrayList<>();
		triggers.add(trigger);
		subconstructor(triggers, enabled, rt,badges,leaderboards,reasons);
	}

	/**
	 * The trigger, leaderboard and reason lists are kept as passed in, so later changes the caller
	 * makes to them show through in the rule.
	 */
	public void subconstructor(ArrayList<GameTrigger> triggers, boolean enabled, RuleType rt,
			ArrayList<String> badges,ArrayList<String> leaderboards,ArrayList<String> reasons) {
		this.applicabletriggers=triggers;
		this.enabled=enabled;
		this.rt=rt;
		this.badges=fromList(badges);
		this.leaderboards=leaderboards;
		this.reasons=reasons;
		
	}

	
	/**
	 * Linear scan with identity comparison; duplicate triggers in the list change nothing.
	 */
	public boolean triggerQualifies(GameTrigger gt) {
		
		for(GameTrigger triggers: applicabletriggers)
		{
			if (triggers==gt)
			{
				return true;
			}
		}
		return false;
	}
	
	//parses "key,value" entries into a map
	public static LinkedHashMap<Integer,String> fromList(List<String> input)
	{
		LinkedHashMap<Integer,String> out= new LinkedHashMap<>();
		if(input==null)
		{
			return out;
		}
		if(input.isEmpty())
		{
			return out;
		}
		for(String s: input)
		{
			// Only the first two comma parts are used, so "3,a,b" keeps value "a". An entry with
			// no comma throws, and a non-integer key throws NumberFormatException. A repeated key
			// replaces the earlier value but keeps that key's first position.
			String splits[]=s.split(",");
			Integer key =Integer.parseInt(splits[0]);
			String value= splits[1];
			out.put(key, value);
		}
		return out;
		
	}
	
	
	//formats entries as "key(value)", sorted by key
	public static ArrayList<String> LinkedHashtoList(LinkedHashMap<Integer,String> in)
	{
		ArrayList<String> out= new ArrayList<>(in.size());
		// The priority queue yields keys in ascending order, so a map holding 3 then 1 gives
		// ["1(b)","3(a)"].
		PriorityQueue<Integer> queue= new PriorityQueue<>();
		for(Integer i:in.keySet())
		{
			queue.add(i);
		}
		
		while(!queue.isEmpty())
		{
			int key=queue.poll();
			String value=in.get(key);
			out.add(String.format("%d(%s)",key,value));
		}
		
		return out;
	}
	
	//human readable version
	public String toString()
	{
		return MoreObjects.toStringHelper(Rule.class)
				.add("triggers", (applicabletriggers!=null? Joiner.on(",").join(applicabletriggers):"") )
				.add("enabled",enabled)
				.add("type", rt)
				.add("point function", pf.toString())
				.add("badges", (!badges.isEmpty()  ? Joiner.on("\t").join(LinkedHashtoList(badges)):"NONE" ))
				.toString();
	}
	
	//Use | between sets
	//returns CSS format
	public abstract String CSSschema();
	public static String CSSschemasuper()
	{
		return String.format("%s,%s,%s,%s,%s", "triggers","enabled","ruletype(enum)","badges","leaderboards");
	}
	public abstract String toCSS();
	/**
	 * Writes five fields matching CSSschemasuper. Triggers and leaderboards each end with "|"
	 * (LOGIN and BILL_PAID give "LOGIN|BILL_PAID|"), and badges are sorted and space separated.
	 * Values hold no commas because fromList splits on them.
	 */
	public String toCSSsuper()
	{
		String triggerstring="";
		for(GameTrigger gt: applicabletriggers)
		{
			triggerstring+=gt;
			triggerstring+="|";
		}
		
		String badgestring="";
		for(String s :LinkedHashtoList(badges))
		{
			badgestring+=s+" ";
		}
		
		String leaderboard="";
		// leaderboards must not be null here, though fromList handles null badges.
		for(String s:leaderboards)
		{
			leaderboard+=s;
			leaderboard+="|";
		}
		
			
			return String.format("%s,%b,%s,%s,%s", triggerstring,enabled,rt.toString(),badgestring,leaderboard);
		
	}
}
