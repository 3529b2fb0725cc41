package com.fenrovex.db.domain;

public enum FundingInstanceStatusDbEnum {
    ON_HOLD,// - set when the instance should not be pick up for processing (if it was due before an active status).
    ACTIVE,// - when instance was fully funded, but not paid out yet
    PAYOUT_INITIATED,// - payout process has begun
    PAYOUT_SUCCESSFUL,// - payout successful
    PAYOUT_FAILED,// - payout (or contribution) unsuccessful / unfinished
    ABANDONED,// - when maximum number of attempts has been reached. This instance will no longer be picked up for processing.
    /**
     * FUNDED and FUNDING carry no meaning here beyond their names. This enum has no Enumerated
     * mapping where it is used, so the JPA default ordinal storage applies and reordering
     * constants changes the stored values.
     */
    FUNDED,
    FUNDING,
}
