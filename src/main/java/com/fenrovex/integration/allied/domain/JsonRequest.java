package com.fenrovex.integration.allied.domain;

/**
 * Interface containing methods that would apply to every object that can be used as a Post body request
 */
public interface JsonRequest {

    /**
     * Every request body must expose an ETag value; it may be null.
     */
    String getETag();
}
