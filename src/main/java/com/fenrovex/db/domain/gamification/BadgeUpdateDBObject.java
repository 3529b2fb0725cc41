/*
 * Maps the badge_updates table, pairing a generated UUID key with a BadgeDBObject reference.
 */
package com.fenrovex.db.domain.gamification;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "badge_updates")
public class BadgeUpdateDBObject {

    String uuid;
    BadgeDBObject badge;

    /**
     * Hibernate's uuid2 generator fills this in on persist, so callers need not set it before
     * saving.
     */
    @Id
    @JoinColumn(nullable = true, name = "game_update_id")
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public BadgeDBObject getBadge() {
        return badge;
    }

    public void setBadge(BadgeDBObject badge) {
        this.badge = badge;
    }
}
