package com.fenrovex.integration.allied.domain;

/**
 * Interface to encapsulate all Request data
 */
public interface RequestPayload {

    public String getEndpoint();
    public String getHttpVerb();
    public JsonRequest getJsonObject();
    public Class <? extends Response> getJsonResponseClass();

}
