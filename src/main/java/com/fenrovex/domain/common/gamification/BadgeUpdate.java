package com.fenrovex.domain.common.gamification;

import java.util.Objects;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Payload of a badge event: the badge gained or lost.
 */
public class BadgeUpdate {

    Badge badge;

    public BadgeUpdate() {

    }

    public BadgeUpdate(Badge badge) {
        this.badge = badge;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("badge", badge).toString();
    }

    /**
     * Badge hashes by its id, so a badge without an id throws here.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null badge, so only a set badge reaches Badge.hashCode.
        return Objects.hashCode(badge);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BadgeUpdate other = (BadgeUpdate) obj;
        // Two updates with null badges are equal; otherwise Badge.equals decides.
        return Objects.equals(this.badge, other.badge);
    }

}
