/*
 * Holds one activity entry as a timestamped text message, with plain getters and setters and no
 * validation or defaults, so both fields start null.
 */
package com.fenrovex.domain.common;

import org.joda.time.DateTime;

public class Activity {
    private DateTime createdTimestamp;
    private String message;

    public DateTime getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(DateTime createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
