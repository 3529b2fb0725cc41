/*
 * Maps a message and its creation time to the activities table, with Envers keeping its revision
 * history. The id is a uuid2 string generated on insert. Neither the time nor the message has a
 * column annotation, so both are nullable. This class never sets the time; callers must.
 */
package com.fenrovex.db.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * One entry of a funding plan's activity feed, a short message with the time it was recorded.
 */
@Entity
@Table(name = "activities")
@Audited
public class ActivityDbObject {

    private String id;
    private Long createdTimestamp;
    private String message;

    /**
     * Left null on a new object; the uuid2 generator assigns it on the first save.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
