package com.fenrovex.glp2.core;

import com.fenrovex.db.domain.AccountDbObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Persistent form of UserGameProfile. The account is the primary key, so each account has one
 * profile row; its badge family states are saved and deleted with it.
 */
@Entity
@Table(name = "user_game_profiles")
public class UserGameProfileDbObject implements Serializable {

	/**
	 * Changing this stops earlier serialised profiles from deserialising.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Also the primary key; equality and hashing go by its id.
	 */
	AccountDbObject account;

	List<BadgeFamilyStateDbObject> state;

	public UserGameProfileDbObject() {

	}

	/**
	 * A profile whose state list is null (made with the empty constructor) is stored with no
	 * states.
	 */
	public UserGameProfileDbObject(UserGameProfile ugp) {
		this.account = ugp.getAccount().toDbObject();
		// Always a new list, so the profile owns its states even when the source has none.
		this.state = new ArrayList<>();
		if (ugp.getState() != null) {
			for (BadgeFamilyState bfs : ugp.getState()) {
				this.state.add(bfs.toDbObject());
			}
		}
	}

	/**
	 * The account doubles as the id, so a second profile for the same account clashes on the key.
	 */
	@Id
	@OneToOne
	@JoinColumn(name = "account_id", nullable = false, unique = true)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * CascadeType.ALL saves, merges and deletes the states with the profile; the unique inverse
	 * column lets a state belong to one profile only.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinTable(name = "user_game_profile_states", joinColumns = @JoinColumn(name = "account_id", nullable = false), inverseJoinColumns = @JoinColumn(name = "badge_family_state_id", nullable = false, unique = true))
	public List<BadgeFamilyStateDbObject> getState() {
		return state;
	}

	public void setState(List<BadgeFamilyStateDbObject> state) {
		this.state = state;
	}

	/**
	 * By account id only, since the account is the key.
	 */
	@Override
	public int hashCode() {
		return (account == null || account.getId() == null) ? 0 : account.getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserGameProfileDbObject other = (UserGameProfileDbObject) obj;
		// With either account null, the two are equal only when both are.
		if (account == null || other.account == null)
			return account == other.account;
		// Accounts with null ids count as equal to each other.
		return account.getId() == null ? other.account.getId() == null : account.getId().equals(other.account.getId());
	}

}
