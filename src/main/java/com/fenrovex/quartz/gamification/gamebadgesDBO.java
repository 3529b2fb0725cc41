/*
 * JPA entity, audited by Hibernate Envers, storing one account's current level for each of six
 * badges: three status badges and three streak badges. The account is both the one-to-one relation
 * and the primary key, through the unique account_id column. Each badge method passes its stored
 * level, with a fixed name, image base and tooltips, to the static from helper. That helper turns
 * the single level into display data for the bronze, silver and gold tiers.
 */
package com.fenrovex.quartz.gamification;

import com.fenrovex.db.domain.AccountDbObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * database object holding the badge levels of an account
 *
 */
@Entity
@Table(name="badgestate")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class gamebadgesDBO implements Serializable {
	
	/**
	 * Ordered from no badge (MEMBER) upward; from treats PLAT like GOLD when deciding which tiers
	 * are earned.
	 */
	public enum Level{
		MEMBER,BRONZE,SILVER,GOLD,PLAT
	}

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor that JPA needs for loading rows; every level stays null until it is
	 * set.
	 */
	public gamebadgesDBO(){
		
	}
	/**
	 * Starts a fresh record with every badge at MEMBER, so from shows all tiers as not earned.
	 */
	public gamebadgesDBO(AccountDbObject account){
		this.account =  account; 
		statusPoints = Level.MEMBER;
		statusReferrer = Level.MEMBER;
		statusResponsibiller = Level.MEMBER;
		streakSociabill = Level.MEMBER;
		streakBillboard = Level.MEMBER;
		streakTribill = Level.MEMBER;

		
	}
	
	/**
	 * The mapping annotations sit on this getter, so JPA uses property access through the get/set
	 * pairs. The badge-map methods are not getter-named and so are not persisted.
	 */
	@Id
	@OneToOne
	@JoinColumn( name = "account_id", nullable=false, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}
	public void setAccount(AccountDbObject account) {
		this.account = account;
	}
	public Level getStatusResponsibiller() {
		return statusResponsibiller;
	}
	/**
	 * Builds a new map from the stored level on every call, so it always reflects the current
	 * getStatusResponsibiller value.
	 */
	public Map<Level, BadgeDto2> Responsibiller(){
		return from("Responsibiller","https://badges.example/status/Sensibill/Sensibill","Thanks for reffering your friends to DotCom, heres a badge!","Invite your roomates or friends to earn this badge",getStatusResponsibiller());
		
	}
	
	
	public void setStatusResponsibiller(Level statusResponsibiller) {
		this.statusResponsibiller = statusResponsibiller;
	}
	public Level getStatusReferrer() {
		return statusReferrer;
	}
	public Map<Level,BadgeDto2> Referrer(){
		return from("Billiance","https://badges.example/status/Billiance/Billiance","Thanks for reffering your friends to DotCom, heres a badge!","Invite your roomates or friends to earn this badge",getStatusReferrer());
	}
	public void setStatusReferrer(Level statusReferrer) {
		this.statusReferrer = statusReferrer;
	}
	public Level getStatusPoints() {
		return statusPoints;
	}
	public Map<Level,BadgeDto2> Points(){
		return from("Bling","https://badges.example/status/Bling/Bling","You earned this badge for using DotCom","Use DotCom to earn this badge",getStatusPoints());
	}
	public void setStatusPoints(Level statusPoints) {
		this.statusPoints = statusPoints;
	}
	public Level getStreakTribill() {
		return streakTribill;
	}
	public Map<Level,BadgeDto2> Tribill(){
		return from("Tribill","https://badges.example/dailies/Tribill/Tribill", "You earned for being in a responsible household","Pay your bills on time with your friends to earn this badge",getStreakTribill());
	}
	public void setStreakTribill(Level streakTribill) {
		this.streakTribill = streakTribill;
	}
	public Level getStreakSociabill() {
		return streakSociabill;
	}
	public Map<Level,BadgeDto2> Socialbill(){
		return from("Socialbill","https://badges.example/dailies/Responsibiller/Responsibiller", "Earned for using DotCom with your friends","Share dotcom with your firends to earn this badge",getStreakSociabill());
	}
	public void setStreakSociabill(Level streakSociabill) {
		this.streakSociabill = streakSociabill;
	}
	public Level getStreakBillboard() {
		return streakBillboard;
	}
	public Map<Level,BadgeDto2> Billboard(){
		return from("Billboard","https://badges.example/dailies/billboard/Billboard", "earned for sharing DotCom","share DotCom with your firends to earn this badge",getStreakBillboard());
	}
	public void setStreakBillboard(Level streakBillboard) {
		this.streakBillboard = streakBillboard;
	}
	
	/**
	 * Returns a map with exactly three keys: BRONZE, SILVER and GOLD. Each badge starts disabled,
	 * with urlbase plus _Disabled.png and the earning tooltip. Then each tier at or below mylevel
	 * gets its own image and the earned tooltip. For SILVER, bronze and silver get _Bronze.png and
	 * _Silver.png while gold stays disabled; MEMBER or null leaves all three disabled.
	 */
	public static  Map<Level,BadgeDto2> from(String name, String urlbase, String tooltip_earned, String tooltip_earning, Level mylevel){
		
		HashMap<Level,BadgeDto2>out = new HashMap<Level,BadgeDto2>();
		
		//set all to not earned
		String none = urlbase + "_Disabled.png";
		String bronzeurl = urlbase + "_Bronze.png";
		String silverurl = urlbase + "_Silver.png";
		String goldurl = urlbase + "_Gold.png";
		
		// Display names are the tier word, a space, then name, for example Gold Tribill.
		BadgeDto2 bronze = new BadgeDto2(String.format("%s %s", "Bronze",name),none,tooltip_earning, Boolean.FALSE, Level.BRONZE);
		BadgeDto2 silver = new BadgeDto2(String.format("%s %s", "Silver",name),none,tooltip_earning, Boolean.FALSE,Level.SILVER);
		BadgeDto2 gold = new BadgeDto2(String.format("%s %s", "Gold",name),none,tooltip_earning, Boolean.FALSE,Level.GOLD);
		if (mylevel == Level.MEMBER) {}
		// Each check lists every level from this tier upward, so a higher level also earns all the
		// lower tiers.
		if (mylevel == Level.BRONZE|| mylevel == Level.SILVER ||mylevel == Level.GOLD || mylevel == Level.PLAT){
			bronze.setEarned(bronzeurl, tooltip_earned);
		}
		if (mylevel == Level.SILVER || mylevel == Level.GOLD || mylevel == Level.PLAT){
			silver.setEarned(silverurl, tooltip_earned);
		}
		if (mylevel == Level.GOLD || mylevel == Level.PLAT){
			gold.setEarned(goldurl, tooltip_earned);
		}
		if (mylevel == Level.PLAT){
				
		}
		
		// Keys come from each badge's own level, which the constructor calls above set to BRONZE,
		// SILVER and GOLD.
		out.put(bronze.getLevel(), bronze);
		out.put(silver.getLevel(),silver);
		out.put(gold.getLevel(), gold);
		

		
		return out;
	}

	AccountDbObject account;
	
	Level statusResponsibiller;
	Level statusReferrer;
	Level statusPoints;
	Level streakTribill;
	Level streakSociabill;
	Level streakBillboard;
	
	/**
	 * Combines the account's id with the six levels using multiplier 31; a null account or null
	 * level contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.getId().hashCode());
		result = prime * result + ((statusPoints == null) ? 0 : statusPoints.hashCode());
		result = prime * result + ((statusReferrer == null) ? 0 : statusReferrer.hashCode());
		result = prime * result + ((statusResponsibiller == null) ? 0 : statusResponsibiller.hashCode());
		result = prime * result + ((streakBillboard == null) ? 0 : streakBillboard.hashCode());
		result = prime * result + ((streakSociabill == null) ? 0 : streakSociabill.hashCode());
		result = prime * result + ((streakTribill == null) ? 0 : streakTribill.hashCode());
		return result;
	}
	/**
	 * Levels are enum constants, so the identity test with != is enough for them; the account is
	 * compared with its own equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		gamebadgesDBO other = (gamebadgesDBO) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (!account.equals(other.account))
			return false;
		if (statusPoints != other.statusPoints)
			return false;
		if (statusReferrer != other.statusReferrer)
			return false;
		if (statusResponsibiller != other.statusResponsibiller)
			return false;
		if (streakBillboard != other.streakBillboard)
			return false;
		if (streakSociabill != other.streakSociabill)
			return false;
		if (streakTribill != other.streakTribill)
			return false;
		return true;
	}
	/**
	 * Calls all six badge-map methods, building eighteen BadgeDto2 objects per call. BadgeDto2 has
	 * no toString override, so those objects print in Object's default form.
	 */
	@Override
	public String toString() {
		return "gamebadgesDBO [account=" + account + ", statusResponsibiller=" + statusResponsibiller
				+ ", statusReferrer=" + statusReferrer + ", statusPoints=" + statusPoints + ", streakTribill="
				+ streakTribill + ", streakSociabill=" + streakSociabill + ", streakBillboard=" + streakBillboard
				+ ", getResponsibiller()=" + Responsibiller() + ", getReferrer()=" + Referrer() + ", getPoints()="
				+ Points() + ", getTribill()=" + Tribill() + ", getSocialbill()=" + Socialbill() + ", getBillboard()="
				+ Billboard() + "]";
	}


}
