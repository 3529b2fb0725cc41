/*
 * Signals that a looked-up entity was not found; the exception mapper answers it with 404.
 */
package com.fenrovex.db.dao.exceptions;

import com.fenrovex.db.dao.DaoException;

public class EntityDoesNotExistException extends DaoException{

    private static final long serialVersionUID = 1L;

    public EntityDoesNotExistException(String msg) {
        super(msg);
    }

}
