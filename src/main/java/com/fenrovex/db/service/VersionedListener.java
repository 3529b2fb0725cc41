/*
 * JPA entity listener that stamps a VersionedEntity with the current UTC time in epoch
 * milliseconds: created time before insert, updated time before update.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.domain.VersionedEntity;
import com.fenrovex.utils.DateTimeUtil;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

public class VersionedListener {

    @PreUpdate
    public void preUpdate(final VersionedEntity ve) {
        ve.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
    }

    @PrePersist
    public void prePersist(final VersionedEntity ve) {
        ve.setCreatedTimestamp(DateTimeUtil.nowUtc().getMillis());
    }

}
