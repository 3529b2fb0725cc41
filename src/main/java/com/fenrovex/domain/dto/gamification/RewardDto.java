/*
 * Describes one reward for JSON exchange: a name, a price in points and an image address. hashCode
 * mixes the three fields with the usual 31-based scheme, treating null as 0. equals compares the
 * same three fields, so equal rewards always hash alike.
 */
package com.fenrovex.domain.dto.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Something points can be converted into: its name, its price in points and its image.
 */
public class RewardDto {

	String name;
	Integer points;
	String url;

	@JsonProperty
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@JsonProperty
	public Integer getPoints() {
		return points;
	}
	public void setPoints(Integer points) {
		this.points = points;
	}
	@JsonProperty
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starting from 1, each step multiplies by 31 and adds the next field's hash, so field
		// order matters: name first, then points, then url.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * name, points and url must be non-null on this instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RewardDto that = (RewardDto) obj;
		if (!this.name.equals(that.name))
			return false;
		if (!this.points.equals(that.points))
			return false;
		if (!this.url.equals(that.url))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", name)
		.add("points", points).add("url", url).toString();
	}
}
