package com.fenrovex.db.dao;

/**
 * Unchecked exception for failures when accessing the Database.
 * 
 *
 */
public class DaoException extends RuntimeException {

	/**
	 * Fixed version because the class has no state of its own.
	 */
	private static final long serialVersionUID = 1L;

	public DaoException(String msg) {
		super(msg);
	}
}
