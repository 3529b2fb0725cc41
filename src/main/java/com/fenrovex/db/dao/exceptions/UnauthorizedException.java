/*
 * Signals refused access to a resource; the exception mapper answers it with 403.
 */
package com.fenrovex.db.dao.exceptions;

import com.fenrovex.db.dao.DaoException;

public class UnauthorizedException extends DaoException{

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String msg) {
        super(msg);
    }


}
