/*
 * An audited JPA entity that holds the encrypted email, encrypted ID token and encrypted OAuth
 * token of one Google sign-in, along with creation and update timestamps. Its id comes from a
 * uuid2 generator, and the columns are mapped through its getters. The created timestamp can be
 * set only once, and equals and hashCode compare the data fields rather than the id.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "google_oauth_info")
public class GoogleOAuthInfoDbObject extends VersionedEntity implements Serializable {
	/**
	 * Fixed, so serialized forms stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String encryptedEmail;
	private String encryptedIdToken;
	private String encryptedOAuthToken;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private String id;
	
	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return this.id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;		
	}
	
	/**
	 * updatable = false leaves this column out of UPDATE statements, so the stored value stays the
	 * one written on insert.
	 */
	@Override
	@Column(nullable = false, updatable = false)
	public Long getCreatedTimestamp() {
		return this.createdTimestamp;
	}
	
	/**
	 * The first value set wins, and later calls are ignored; for example, setting 100 and then 200
	 * leaves 100.
	 */
	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		if (this.createdTimestamp == null) {
			this.createdTimestamp = createdTimestamp;			
		}
	}
	
	@Override
	@Column(nullable = false, updatable = true)
	public Long getUpdatedTimestamp() {
		return this.updatedTimestamp;
	}
	
	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * Unique and not updatable, so each encrypted email maps to one row and cannot be changed
	 * after insert.
	 */
	@Column(name = "email", updatable = false, nullable = false, unique = true)
	public String getEncryptedEmail() {
		return encryptedEmail;
	}
	
	public void setEncryptedEmail(String encryptedEmail) {
		this.encryptedEmail = encryptedEmail;
	}
	
	/**
	 * Stored as a large object; the length hint is 2096.
	 */
	@Lob
	@Column(name = "encrypted_id_token", updatable = true, nullable = false, unique = true, length = 2096)
	public String getEncryptedIdToken() {
		return encryptedIdToken;
	}
	
	public void setEncryptedIdToken(String encryptedIdToken) {
		this.encryptedIdToken = encryptedIdToken;
	}
	
	/**
	 * The token must be unique across rows, so saving a duplicate encrypted token breaks the
	 * constraint.
	 */
	@Lob
	@Column(name = "encrypted_oauth_token", updatable = true, nullable = false, unique = true)
	public String getEncryptedOAuthToken() {
		return encryptedOAuthToken;
	}
	
	public void setEncryptedOAuthToken(String encryptedOAuthToken) {
		this.encryptedOAuthToken = encryptedOAuthToken;
	}
	
	/**
	 * Uses the same five fields as equals and leaves out id. Because updatedTimestamp is one of
	 * them, the hash changes when it is set, so an instance must not be changed while it sits in a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime * result + ((encryptedEmail == null) ? 0 : encryptedEmail.hashCode());
		result = prime * result + ((encryptedIdToken == null) ? 0 : encryptedIdToken.hashCode());
		result = prime * result + ((encryptedOAuthToken == null) ? 0 : encryptedOAuthToken.hashCode());
		result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}
	
	/**
	 * Requires the exact same runtime class, so a subclass instance never compares equal even when
	 * every field matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoogleOAuthInfoDbObject other = (GoogleOAuthInfoDbObject) obj;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (encryptedEmail == null) {
			if (other.encryptedEmail != null)
				return false;
		} else if (!encryptedEmail.equals(other.encryptedEmail))
			return false;
		if (encryptedIdToken == null) {
			if (other.encryptedIdToken != null)
				return false;
		} else if (!encryptedIdToken.equals(other.encryptedIdToken))
			return false;
		if (encryptedOAuthToken == null) {
			if (other.encryptedOAuthToken != null)
				return false;
		} else if (!encryptedOAuthToken.equals(other.encryptedOAuthToken))
			return false;
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}
}
