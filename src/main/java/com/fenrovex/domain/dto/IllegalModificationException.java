package com.fenrovex.domain.dto;

/**
 * If the passed in DTO represents an illegal change given the specification
 * or the current state of the object.
 */
public class IllegalModificationException extends RuntimeException {

  /**
   * Unchecked, so callers need not declare it; the message should name the rejected change.
   */
  private static final long serialVersionUID = 1L;
  public IllegalModificationException(String message) {
    super(message);
  }
}
