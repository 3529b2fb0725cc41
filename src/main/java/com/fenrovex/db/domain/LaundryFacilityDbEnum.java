package com.fenrovex.db.domain;

/**
 * Specifies the type of laundry facilities and/or fees/rates.
 * 
 */
public enum LaundryFacilityDbEnum {
    /**
     * Laundry facilities in-unit.
     */
    PRIVATE,

    /**
     * Laundry facilities that are private to the particular property but free.
     */
    PROPERTY_PRIVATE_FREE,

    /**
     * Laundry facilities that are private to the particular property but with a fee for use.
     */
    PROPERTY_PRIVATE_FEE,

    /**
     * No laundry facilities.
     */
    NONE;

}
