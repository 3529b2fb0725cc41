package com.fenrovex.integration.allied;

/**
 * Thrown when a call to Allied did not give a usable answer, as opposed to a negative one.
 */
public class FailedOperationException extends Exception {

    /**
     * Fixed so serialised instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Generic message for callers with nothing more specific to say.
     */
    public FailedOperationException() {
        super("The operation at Allied failed.");
    }

    public FailedOperationException(String message) {
        super(message);
    }
}
