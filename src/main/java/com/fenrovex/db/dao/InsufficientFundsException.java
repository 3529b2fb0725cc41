/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.fenrovex.db.dao;

public class InsufficientFundsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InsufficientFundsException(String message) {
        super(message);
    }
}
