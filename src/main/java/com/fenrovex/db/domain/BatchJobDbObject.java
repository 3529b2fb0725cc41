/*
 * Maps one row per job name to the batch_jobs table, holding a RUNNING or NOT_RUNNING state and a
 * last-updated time. The job name is unique and required, so inserting a second row for the same
 * name fails. The state is required and stored by name. The id is a uuid2 string generated on
 * insert.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One row per batch job name. A RUNNING state acts as a lock so only one instance runs the job at
 * a time.
 */
@Entity
@Table(name = "batch_jobs")
public class BatchJobDbObject {

    /**
     * Stored by name.
     */
    public enum State {
        /**
         * Stored as text, so renaming a constant leaves existing rows unreadable.
         */
        RUNNING, NOT_RUNNING
    }

    private String id;
    private String jobName;
    private State state;
    private Long updatedTimestamp;

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unique and not null; jobs are looked up by this name, not by the generated id.
     */
    @Column(nullable = false, unique = true)
    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * Required; a new row must get a state before it is saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * No column annotation, so the column is nullable. This class never stamps it, so callers must
     * set it when they change the state.
     */
    public Long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(Long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }
}
