/*
 * Enumerates four status values that a household record can hold.
 */
package com.fenrovex.db.domain;

public enum HouseholdDbStatusEnum {
    REQUESTED,
    APPROVED,
    ARCHIVED,
    REVOKED;
}
