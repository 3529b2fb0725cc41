/*
 * Maps a gamification Badge to a row of the badges table for JPA. The Badge constructor copies the
 * badge's fields in, and getter/setter pairs expose them. Because @Id sits on getId, JPA uses
 * property access, so the annotated getters, not the fields, define the columns. The category list
 * is held in memory as enums but stored as one string column through getCategoriesString and
 * setCategoriesString, and the list accessors are @Transient. Triggering rules are stored as a
 * cascaded one-to-many relation.
 */
package com.fenrovex.db.domain.gamification;

import com.fenrovex.db.domain.EnumListUtil;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.glp.rules.implementation.Rule;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "badges")
public class BadgeDBObject {

    String id;
    String displayName;
    String url;
    String how;
    Boolean hotStreak;
    List<Badge.Category> categories;
    List<Rule> rulesthattriggerbadge;
    Integer pointsrequred;
    Status.Level statuslevel;
    /**
     * created and updated are not set by the Badge constructor, so they stay null until
     * setCreated, setUpdated or setUpdatedTimestamp is called.
     */
    Long created;
    Long updated;

    public BadgeDBObject() {
    }

    public BadgeDBObject(Badge badge) {
        this.id = badge.getId();
        this.displayName = badge.getDisplayName();
        this.url = badge.getUrl();
        this.how = badge.getHow();
        this.hotStreak = badge.getHotStreak();
        // Stores the list reference the badge returns, without copying it here.
        this.categories = badge.getCategories();
        // Only the keys of the badge's rule map are kept, in the map's iteration order, and the
        // map values are dropped. The list is presized to the map's size.
        this.rulesthattriggerbadge = new ArrayList<Rule>(badge.getRulesthattriggerbadge().size());
        for (Rule r : badge.getRulesthattriggerbadge().keySet()) {
            this.rulesthattriggerbadge.add(r);
        }
        this.pointsrequred = badge.getPointsrequired();
        this.statuslevel = badge.getStatuslevel();
    }

    @Id
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Writes the same field as setUpdated and has no matching getter.
     */
    public void setUpdatedTimestamp(Long updatedTimestamp) {
        this.updated = updatedTimestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHow() {
        return how;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public Boolean getHotStreak() {
        return hotStreak;
    }

    public void setHotStreak(Boolean hotStreak) {
        this.hotStreak = hotStreak;
    }

    /**
     * Persists categories as one string built by EnumListUtil.toStringValue. setCategoriesString
     * rebuilds the list with buildEnumList, so both must agree on the format for a value to
     * round-trip.
     */
    @Column(name = "categories")
    public String getCategoriesString() {
        return EnumListUtil.toStringValue(categories);
    }

    public void setCategoriesString(String categories) {
        this.categories = EnumListUtil.buildEnumList(Badge.Category.class, categories);
    }

    @Transient
    public List<Badge.Category> getCategories() {
        return categories;
    }

    @Transient
    public void setCategories(List<Badge.Category> categories) {
        this.categories = categories;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Integer getPointsRequred() {
        return pointsrequred;
    }

    public void setPointsRequred(Integer pointsrequred) {
        this.pointsrequred = pointsrequred;
    }

    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "gamification_rules_rule_name")
    public List<Rule> getRulesthattriggerbadge() {

        return rulesthattriggerbadge;
    }

    public void setRulesthattriggerbadge(List<Rule> rulesthattriggerbadge) {
        this.rulesthattriggerbadge = rulesthattriggerbadge;
    }

    /**
     * EnumType.STRING stores the constant's name, so renaming a Status.Level constant stops older
     * rows from being read back.
     */
    @Enumerated(EnumType.STRING)
    public Status.Level getStatusLevel() {
        return statuslevel;
    }

    public void setStatusLevel(Status.Level statuslevel) {
        this.statuslevel = statuslevel;
    }
}
