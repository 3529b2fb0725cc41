/*
 * Serializable value object describing one badge as a user sees it: its name, image URL, tooltip,
 * whether it is earned, and its level. setEarned turns an unearned badge into an earned one,
 * replacing the image and tooltip in the same call.
 */
package com.fenrovex.quartz.gamification;

import java.io.Serializable;

/**
 * holds information about a badge
 *
 */
public class BadgeDto2 implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public BadgeDto2(){
		
	}
	/**
	 * Sets every field at once; l is stored as level.
	 */
	public BadgeDto2(String displayName, String url, String tooltip, Boolean has, gamebadgesDBO.Level l){
		this.displayName = displayName;
		this.url = url;
		this.tooltip = tooltip;
		this.has = has;
		this.level = l;
	}
	
	/**
	 * enable a badge with a url and new tooltip
	 * @param url
	 * @param tooltip
	 */
	public void setEarned(String url, String tooltip){
		this.has = true;
		this.url = url;
		this.tooltip = tooltip;
	}
	
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTooltip() {
		return tooltip;
	}
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	/**
	 * This is a boxed Boolean, so it can be null, and unboxing it then throws
	 * NullPointerException.
	 */
	public Boolean getHas() {
		return has;
	}
	public void setHas(Boolean has) {
		this.has = has;
	}
	public gamebadgesDBO.Level getLevel() {
		return level;
	}
	public void setLevel(gamebadgesDBO.Level level) {
		this.level = level;
	}
	private String displayName;
	private String url;
	private String tooltip;
	private Boolean has;
	private gamebadgesDBO.Level level;
}
