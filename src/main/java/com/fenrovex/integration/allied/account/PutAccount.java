/*
 * Bundles a PutAccountJson body with its target URL and PUT verb. A sender serializes the body as
 * JSON and reads the answer into the base Response.
 */
package com.fenrovex.integration.allied.account;

import com.fenrovex.integration.allied.Properties;
import com.fenrovex.integration.allied.domain.HttpVerb;
import com.fenrovex.integration.allied.domain.RequestPayload;
import com.fenrovex.integration.allied.domain.Response;

/**
 * Stores (creates or replaces) a bank account at Allied: a PUT to the configured endpoint plus
 * "/accounts/{DotComAccountId}".
 */
public class PutAccount implements RequestPayload {

    final String ENDPOINT;
    final HttpVerb VERB = HttpVerb.PUT;

    private PutAccountJson putAccountJson;

    public PutAccount(PutAccountJson putAccountJson) {
        this.putAccountJson = putAccountJson;
        // The account id is read from the body only once. Changing it on putAccountJson later
        // leaves the URL as it was. A null argument throws NullPointerException, and a missing
        // endpoint yields a URL starting with "null".
        this.ENDPOINT = Properties.getEndpoint() + "/accounts/" + putAccountJson.getDotComAccountId();
    }

    @Override
    public String getEndpoint() {
        return ENDPOINT;
    }

    @Override
    public String getHttpVerb() {
        return VERB.getStringRepresentation();
    }

    /**
     * The covariant return narrows JsonRequest to PutAccountJson, so callers holding a PutAccount
     * get the body type without a cast.
     */
    @Override
    public PutAccountJson getJsonObject() {
        return putAccountJson;
    }

    @Override
    public Class<? extends Response> getJsonResponseClass() {
        return Response.class;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PutAccount [");
        builder.append("ENDPOINT=").append(ENDPOINT).append(", ");
        builder.append("VERB=").append(VERB).append(", ");
        if (putAccountJson != null) {
            // The body's own toString supplies the text that appears here.
            builder.append("putAccountJson=").append(putAccountJson);
        }
        builder.append("]");
        return builder.toString();
    }
}
