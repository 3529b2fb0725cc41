/*
 * Maps the audited referral_codes table, whose only column is the numeric id, with equality and
 * hashing based on that id.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * A referral code; the database-generated number is the code handed out.
 */
@Entity
@Audited
@Table(name = "referral_codes")
public class ReferralCodeDbObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * IDENTITY leaves the id null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Two unsaved codes both hold a null id and so compare equal.
		return Objects.equals(id, ((ReferralCodeDbObject) obj).id);
	}
}
