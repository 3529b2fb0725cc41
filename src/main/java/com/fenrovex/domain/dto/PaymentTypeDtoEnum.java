/*
 * Defines two constants, ACH and ACH_PAPER, with no fields or methods.
 */
package com.fenrovex.domain.dto;

public enum PaymentTypeDtoEnum {

    ACH,
    ACH_PAPER
}
