/*
 * JPA entity for one row of the user_survey_state table: a survey id tied to an account, with
 * eligibility and completion flags and their times. Mapping annotations sit on the getters, so the
 * persistence provider reads and writes state through these getter and setter pairs, and Envers
 * audits the rows but not the referenced account.
 */
package com.fenrovex.survey.service;

import com.fenrovex.db.domain.AccountDbObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.joda.time.DateTime;

/**
 * Class maps survey information to sqlDB.
 */
@Entity
@Table(name = "user_survey_state")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class SurveyDbo implements Serializable {
    AccountDbObject account;
    String id;
    Boolean eligible;
    DateTime eligibleOn;
    Boolean hasCompleted;
    DateTime completedOn;

    public SurveyDbo() {
    }

    /**
     * Together with getId this forms the key, so a row is identified by the account and id pair;
     * the account is joined through the account_id column.
     */
    @Id
    @JoinColumn(name = "account_id", nullable = true)
    @ManyToOne
    public AccountDbObject getAccount() {
        return this.account;
    }
    public void setAccount(AccountDbObject userAccount) {
        this.account = userAccount;
    }

    @Id
    public String getId() {
    	 return this.id;
    }
    
    public void setId(final String id) {
    	this.id = id;
    }

	/**
	 * Getters without annotations map to columns by property name, so renaming one changes the
	 * column it maps to.
	 */
	public Boolean getEligible() {
		return eligible;
	}

	public void setEligible(Boolean eligible) {
		this.eligible = eligible;
	}

	public DateTime getEligibleOn() {
		return eligibleOn;
	}

	public void setEligibleOn(DateTime eligibleOn) {
		this.eligibleOn = eligibleOn;
	}

	public Boolean getHasCompleted() {
		return hasCompleted;
	}

	public void setHasCompleted(Boolean completed) {
		this.hasCompleted = completed;
	}

	public DateTime getCompletedOn() {
		return completedOn;
	}

	public void setCompletedOn(DateTime completedOn) {
		this.completedOn = completedOn;
	}
}
