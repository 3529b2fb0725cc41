/*
 * Maps a fund row that holds only its generated id and the two timestamps, with Envers recording
 * its revisions. The getters override VersionedEntity's accessors, and the mapping annotations on
 * them give Hibernate property access.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * A savings goal that payments can be paid into.
 */
@Entity
@Audited
@Table(name = "fun_funds")
public class FunFundDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;

	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Both timestamps are not null, so they must be filled before the first flush; this class sets
	 * neither itself.
	 */
	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Override
	@Column(nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}
}
