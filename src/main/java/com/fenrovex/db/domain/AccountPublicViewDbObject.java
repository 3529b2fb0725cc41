package com.fenrovex.db.domain;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.gamification.Status;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Public view of an account, keyed by the account's id; the status level is kept up to date by
 * the gamification jobs.
 */
@Entity
@Table(name = "account_public_views")
public class AccountPublicViewDbObject {

	private String id;
	private String avatarUrl;
	private String displayName;
	private Status.Level status;

	/**
	 * Copies all four fields, including id and status. A null apv throws NullPointerException.
	 */
	public static AccountPublicViewDbObject fromAccountPublicView(AccountPublicView apv) {
		AccountPublicViewDbObject dbo = new AccountPublicViewDbObject();
		dbo.setId(apv.getId());
		dbo.setAvatarUrl(apv.getAvatarUrl());
		dbo.setDisplayName(apv.getDisplayName());
		dbo.setStatus(apv.getStatus());
		return dbo;
	}

	public AccountPublicView toAPV() {
		// A null status carries over as null.
		return new AccountPublicView(this.id, this.avatarUrl, this.displayName, this.status);
	}

	/**
	 * Copies the account's display name and avatar; the status level is left alone.
	 */
	public void update(AccountDbObject account) {
		this.avatarUrl = account.getAvatarUrl();
		this.displayName = account.getDisplayName();
	}

	/**
	 * The account id, assigned rather than generated.
	 */
	@Id
	public String getId() {
		// There is no generator, so the id must be set before persisting. Because it is the
		// account's id, each account has at most one row.
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(nullable = true)
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	@Column(nullable = true)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Stored by constant name. Renaming a Status.Level constant leaves existing rows unreadable;
	 * reordering the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public Status.Level getStatus() {
		return status;
	}

	public void setStatus(Status.Level status) {
		this.status = status;
	}
}
