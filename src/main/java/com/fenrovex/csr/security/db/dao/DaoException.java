/*
 * An unchecked exception that carries only a message string, so callers need not declare it.
 */
package com.fenrovex.csr.security.db.dao;

public class DaoException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public DaoException(String msg) {
        super(msg);
    }
}
