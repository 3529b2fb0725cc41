/*
 * Declares five bill status constants, DRAFT through DELETED, ordered by ordinal.
 */
package com.fenrovex.domain.dto;

public enum BillDtoStatusEnum {
    DRAFT, PENDING, ACTIVE, INACTIVE, DELETED;
}
