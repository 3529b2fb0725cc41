/*
 * Holds a badge's public fields for JSON output, leaving out any that are null. The fields are
 * package-private, so classes in the same package can reach them directly as well as through the
 * accessors. hashCode uses only the id while equals compares all eight fields, so badges that
 * share an id but differ elsewhere hash alike yet are unequal, which hash collections accept.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * A badge as sent to clients; the rules that trigger it stay on the server side.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BadgeDto {

	String id;
	String displayName;
	String url;
	String how;
	Boolean hotStreak;
	List<Badge.Category> categories;
	Integer pointsrequired;
	Status.Level statuslevel;

	@JsonProperty
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JsonProperty
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	@JsonProperty
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@JsonProperty
	public String getHow() {
		return how;
	}
	public void setHow(String how) {
		this.how = how;
	}
	@JsonProperty
	public Boolean getHotStreak() {
		return hotStreak;
	}
	public void setHotStreak(Boolean hotStreak) {
		this.hotStreak = hotStreak;
	}
	@JsonProperty
	public List<Badge.Category> getCategories() {
		return categories;
	}
	public void setCategories(List<Badge.Category> categories) {
		this.categories = categories;
	}
	@JsonProperty
	public Integer getPointsrequired() {
		return pointsrequired;
	}
	public void setPointsrequired(Integer pointsrequired) {
		this.pointsrequired = pointsrequired;
	}
	@JsonProperty
	public Status.Level getStatuslevel() {
		return statuslevel;
	}
	public void setStatuslevel(Status.Level statuslevel) {
		this.statuslevel = statuslevel;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0. Equal badges always have equal ids, so basing the hash on the id
		// alone keeps it consistent with equals.
		return (id == null) ? 0 : id.hashCode();
	}

	/**
	 * Like Badge, categories are compared as sets; id, displayName, url and how must be non-null
	 * on this instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BadgeDto that = (BadgeDto) obj;
		if (!this.id.equals(that.id))
			return false;
		if (!this.displayName.equals(that.displayName))
			return false;
		if (!this.url.equals(that.url))
			return false;
		if (!this.how.equals(that.how))
			return false;
		// Null-aware comparison of the optional fields: two nulls match, but a null and a value do
		// not.
		if (this.hotStreak == null ? that.hotStreak != null : !this.hotStreak.equals(that.hotStreak))
			return false;
		if (this.pointsrequired == null ? that.pointsrequired != null : !this.pointsrequired.equals(that.pointsrequired))
			return false;
		// Enum constants are singletons, so the identity check is exact and also handles null.
		if (this.statuslevel != that.statuslevel)
			return false;
		// If either list is null, the badges match only when both lists are null, e.g. null
		// against an empty list is unequal.
		if (this.categories == null || that.categories == null)
			return this.categories == that.categories;
		// Mutual containsAll ignores order and duplicates, so [A, A, B] equals [B, A].
		return this.categories.containsAll(that.categories) && that.categories.containsAll(this.categories);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id)
		.add("display name", displayName).add("URL", url)
		.add("HowToEarn", how).add("HotStreak", hotStreak)
		.add("Categories", categories).add("Points required", pointsrequired)
		.add("Status level", statuslevel).toString();
	}
}
