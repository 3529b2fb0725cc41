/*
 * Fixed set of four HTTP methods for Allied calls, each carrying its method name as an upper-case
 * string equal to the constant's name.
 */
package com.fenrovex.integration.allied.domain;

/**
 * HTTP methods used for calls to Allied.
 */
public enum HttpVerb {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private final String stringRepresentation;

    HttpVerb(String stringRepresentation) {
        this.stringRepresentation = stringRepresentation;
    }

    public String getStringRepresentation() {
        return stringRepresentation;
    }
}
