/*
 * Value object pairing a point change with the categories it counts towards. equals and hashCode
 * compare the categories array by content through Arrays. Two updates built from different arrays
 * holding the same strings in the same order are equal, and a different order makes them unequal.
 * The array is kept and returned by reference, so changing it afterwards changes the hash of an
 * update already used as a key.
 */
package com.fenrovex.domain.common.gamification;

import java.util.Arrays;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Payload of a point event: the points gained (negative when lost) and the categories they count
 * towards.
 */
public class PointUpdate {

    /**
     * Boxed, so an update made by the no-argument constructor has null points.
     */
    Integer points;

    String[] categories;

    public PointUpdate() {

    }

    /**
     * The primitive int is autoboxed, so this constructor never leaves points null.
     */
    public PointUpdate(int points, String[] categories) {
        this.points = points;
        this.categories = categories;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's strings rather than its identity, and prints "null"
        // for a null array.
        return MoreObjects.toStringHelper(this).add("points", points).add("categories", Arrays.toString(categories)).toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode returns 0 for a null array, so null categories need no separate check.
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
        PointUpdate other = (PointUpdate) obj;
        if (!Arrays.equals(categories, other.categories))
            return false;
        if (points == null) {
            if (other.points != null)
                return false;
        } else if (!points.equals(other.points))
            return false;
        return true;
    }

}
