package com.fenrovex.integration.allied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the Allied integration. The base URL of the Allied API is taken from the Java system
 * property {@value #ENDPOINT_PROPERTY} when {@link #init(boolean)} runs; request payloads append
 * their own path to it.
 */
public final class Properties {

    public static final String ENDPOINT_PROPERTY = "allied.url";

    private static final Logger LOG = LoggerFactory.getLogger(Properties.class);

    /**
     * Volatile so that a value written by init on one thread is seen by payloads built on other
     * threads.
     */
    private static volatile String endpoint;

    private Properties() {
    }

    /**
     * Reads the endpoint. Production refuses to start without it; elsewhere a missing endpoint is
     * logged and every call to Allied then fails.
     */
    public static void init(boolean prod) {
        String url = System.getProperty(ENDPOINT_PROPERTY);
        // A value of only spaces counts as unset, the same as a missing property.
        if (url == null || url.trim().isEmpty()) {
            if (prod) {
                throw new IllegalStateException("System property " + ENDPOINT_PROPERTY + " is not set.");
            }
            LOG.warn("System property {} is not set; calls to Allied will fail.", ENDPOINT_PROPERTY);
            endpoint = null;
            return;
        }
        url = url.trim();
        // Payloads append paths that start with "/", so every trailing slash goes; "x/api//"
        // becomes "x/api".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        endpoint = url;
    }

    /**
     * The base URL without a trailing slash, or null before init or when it is not configured.
     */
    public static String getEndpoint() {
        return endpoint;
    }
}
