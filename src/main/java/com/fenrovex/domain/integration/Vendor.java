/*
 * Lists the two vendors that a bank account instrument can belong to.
 */
package com.fenrovex.domain.integration;

public enum Vendor {
    ALLIED, RISE_PAY
}
