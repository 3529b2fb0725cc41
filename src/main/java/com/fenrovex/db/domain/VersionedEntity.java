/*
 * Base for entities with a String id and Long creation and update timestamps; it stores no state
 * itself. Subclasses supply the accessors, and the two concrete methods stamp times from
 * DateTimeUtil.nowUtc().getMillis().
 */
package com.fenrovex.db.domain;

import com.fenrovex.utils.DateTimeUtil;

public abstract class VersionedEntity {

    public abstract String getId();

    public abstract void setId(String id);

    public abstract Long getCreatedTimestamp();

    public abstract void setCreatedTimestamp(Long createdTimestamp);

    public abstract Long getUpdatedTimestamp();

    public abstract void setUpdatedTimestamp(Long lastUpdatedTimestamp);

    public void setUpdateProperties() {
        setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
    }

    public void setCreateProperties() {
        // An existing creation time is kept, so calling this again does not reset it, while the
        // update time is refreshed either way.
        if (this.getCreatedTimestamp() == null) {
            this.setCreatedTimestamp(DateTimeUtil.nowUtc().getMillis());
        }
        this.setUpdateProperties();
    }
}
