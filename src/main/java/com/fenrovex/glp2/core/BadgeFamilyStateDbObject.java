/*
 * Maps a BadgeFamilyState onto one JPA row. The constructor flattens the state's condition into
 * type, value and a millisecond timestamp. Hibernate then reads and writes the row through the
 * annotated getters.
 */
package com.fenrovex.glp2.core;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.glp.badge.badges.BadgeFamilyDBO;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Persistent form of BadgeFamilyState: one row per account and badge family, holding the
 * condition (type, value, last touched in epoch milliseconds).
 */
@Entity
@Table(name = "badge_family_states")
public class BadgeFamilyStateDbObject {

	String id;
	AccountDbObject account;
	BadgeFamilyState.Type type;
	Integer value;
	Long lasttouched;
	BadgeFamilyDBO badgeFamily;

	public BadgeFamilyStateDbObject() {

	}

	/**
	 * The badge family must already be stored in badge_family_master; it is referenced, not
	 * saved with the state.
	 */
	public BadgeFamilyStateDbObject(BadgeFamilyState bfs) {
		// Every part of bfs, including its condition and lasttouched, must be non-null, or a
		// NullPointerException is thrown here. The account and badge family are converted to their
		// own db objects.
		this.account = bfs.getAccount().toDbObject();
		this.type = bfs.getCondition().getType();
		this.value = bfs.getCondition().getValue();
		this.lasttouched = bfs.getCondition().getLasttouched().getMillis();
		this.badgeFamily = bfs.getBadgeFamily().toDbObject();
	}

	/**
	 * The annotations sit on the getters, so Hibernate uses property access and persists through
	 * the getters and setters. The id stays null until the row is saved, when the uuid2 generator
	 * fills it.
	 */
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * optional = false means every row needs an account. The eager fetch loads the account
	 * together with the state.
	 */
	@ManyToOne(optional = false, fetch = FetchType.EAGER)
	@JoinColumn(name = "account_id")
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * The enum constant's name is stored, so renaming a constant leaves rows already saved
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	public BadgeFamilyState.Type getType() {
		return type;
	}

	public void setType(BadgeFamilyState.Type type) {
		this.type = type;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Long getLasttouched() {
		return lasttouched;
	}

	public void setLasttouched(Long lasttouched) {
		this.lasttouched = lasttouched;
	}

	/**
	 * Unlike the account, this join may be null. Its column references the BadgeFamilyDBO primary
	 * key.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "badge_family_name")
	public BadgeFamilyDBO getBadgeFamily() {
		return badgeFamily;
	}

	public void setBadgeFamily(BadgeFamilyDBO badgeFamily) {
		this.badgeFamily = badgeFamily;
	}

}
