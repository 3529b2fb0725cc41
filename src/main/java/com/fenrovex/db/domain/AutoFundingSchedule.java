package com.fenrovex.db.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Registered with the session factory but not read or written by any code yet, so it holds only
 * its key.
 */
@Entity
@Table(name = "auto_funding_schedules")
public class AutoFundingSchedule {

    private String id;

    /**
     * The row holds nothing but this key, which the uuid2 generator assigns on save.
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
}
