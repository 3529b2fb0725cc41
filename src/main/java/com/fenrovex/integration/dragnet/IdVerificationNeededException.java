/*
 * Unchecked exception with no message or fields of its own.
 */
package com.fenrovex.integration.dragnet;

public class IdVerificationNeededException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
