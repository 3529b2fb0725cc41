/*
 * Carries a signed point change, together with the category names it counts towards, as JSON.
 * equals and hashCode compare the category array by content through Arrays rather than by
 * reference. Two updates built from separate arrays holding the same names in the same order are
 * therefore equal.
 */
package com.fenrovex.domain.dto.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Payload of a point event: the points gained (negative when lost) and the categories they count
 * towards.
 */
public class PointUpdateDto {

	Integer points;
	String[] categories;

	@JsonProperty
	public Integer getPoints() {
		return points;
	}
	public void setPoints(Integer points) {
		this.points = points;
	}
	@JsonProperty
	public String[] getCategories() {
		return categories;
	}
	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode gives 0 for a null array and depends on element order, matching
		// Arrays.equals.
		result = prime * result + Arrays.hashCode(categories);
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PointUpdateDto that = (PointUpdateDto) obj;
		if (!Arrays.equals(this.categories, that.categories))
			return false;
		if (this.points == null)
			return that.points == null;
		return this.points.equals(that.points);
	}

	@Override
	public String toString() {
		// Arrays.toString prints the names, e.g. [food, travel], instead of the array's identity.
		return MoreObjects.toStringHelper(this).add("points", points)
		.add("categories", Arrays.toString(categories)).toString();
	}
}
