package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/***
 * Generic reference to another entity within the system.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EntityReference {
	
	/***
	 * Reference unique identifier.
	 */
	private String id;
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @param id the id to set
	 * @return this reference
	 */
	public EntityReference setId(String id) {
		// Returns this so calls can be chained, e.g. new EntityReference().setId(x).
		this.id = id;
		return this;
	}
	
	@Override
	public String toString() {
		return "EntityReference [id=" + id + "]";
	}
}
