/*
 * Fixed set of four deployment environments: production, sandbox, development and local.
 */
package com.fenrovex.csr.security.domain.common;

public enum Environment {
    PROD, SANDBOX, DEV, LOCAL;
}
