/*
 * Declares four interval constants: MONTHLY, YEARLY, QUARTERLY and EVERY_2_WEEKS.
 */
package com.fenrovex.domain.dto;

public enum BillDtoIntervalEnum {
    MONTHLY, YEARLY, QUARTERLY, EVERY_2_WEEKS;
}
