/*
 * Request body listing the uuids of notifications to mark as read. NON_NULL omits a missing list,
 * and unknown input fields are ignored. The list is stored exactly as given, whether null or
 * empty.
 */
package com.fenrovex.notification.service.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Request body naming the notifications to mark as read, by uuid.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationRead implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> uuids;

	public List<String> getUuids() {
		return uuids;
	}

	public void setUuids(List<String> uuids) {
		this.uuids = uuids;
	}
}
