/*
 * Value object for a reward: its name, its price in points and its image link. equals and hashCode
 * use all three fields, so two rewards with the same name, price and link are interchangeable in
 * sets and maps. toString prints all three fields through the helper from Guava, as repackaged in
 * Jersey.
 */
package com.fenrovex.domain.common.gamification;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Something points can be converted into: its name, its price in points and its image.
 */
public class Reward {

    String name;

    /**
     * Boxed, so a reward from the no-argument constructor has a null price until it is set.
     */
    Integer points;

    String url;

    public Reward() {

    }

    /**
     * The int is autoboxed, so this constructor always gives a non-null price; the fields stay
     * package-private and can still be changed directly.
     */
    public Reward(String name, int points, String url) {
        this.name = name;
        this.points = points;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).add("points", points).add("url", url).toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With every field null the result is 31^3 = 29791, since each step multiplies by 31 and
        // adds 0.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((points == null) ? 0 : points.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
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
        Reward other = (Reward) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        // Uses equals rather than == because == on Integer compares references, which fails for
        // equal values outside the small cached range.
        if (points == null) {
            if (other.points != null)
                return false;
        } else if (!points.equals(other.points))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }

}
