package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A word that marks a bill as unsupported when it appears in the bill's name, memo or comments,
 * with the message shown to the user. The word itself is the key.
 */
@Entity
@Table(name = "fraud_words_blacklist")
public class FraudWordDbObject {

    private String word;
    private String errorMessage;
    private boolean reject;

    /**
     * Used when Hibernate loads rows. It leaves reject false, whereas the two-argument constructor
     * sets it true.
     */
    public FraudWordDbObject() {
    }

    /**
     * A word that rejects the bill.
     */
    public FraudWordDbObject(String word, String errorMessage) {
        this.word = word;
        this.errorMessage = errorMessage;
        this.reject = true;
    }

    /**
     * The word is the primary key, so each word has exactly one message and one reject flag.
     */
    @Id
    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Column(nullable = false)
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A primitive boolean, so a row with NULL in this column cannot be loaded.
     */
    public boolean getReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    @Override
    public String toString() {
        return "FraudWordDbObject [word=" + word + ", errorMessage=" + errorMessage + ", reject=" + reject + "]";
    }
}
