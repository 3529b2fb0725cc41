/*
 * Describes a single Allied account deletion as a RequestPayload: its URL, its verb, no body and
 * the base Response type. A sender such as HttpRequestUtil reads these to make the call.
 */
package com.fenrovex.integration.allied.account;

import com.fenrovex.integration.allied.Properties;
import com.fenrovex.integration.allied.domain.HttpVerb;
import com.fenrovex.integration.allied.domain.JsonRequest;
import com.fenrovex.integration.allied.domain.RequestPayload;
import com.fenrovex.integration.allied.domain.Response;

/**
 * Removes a bank account stored at Allied: a DELETE without a body to the configured endpoint plus
 * "/accounts/{DotComAccountId}".
 */
public class DeleteAccount implements RequestPayload {

    final String ENDPOINT;
    final HttpVerb VERB = HttpVerb.DELETE;

    public DeleteAccount(String dotComAccountId) {
        // The URL is fixed at construction. If Properties has no endpoint yet, the text begins
        // with "null/accounts/". The id is appended as given, without encoding.
        this.ENDPOINT = Properties.getEndpoint() + "/accounts/" + dotComAccountId;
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
     * A delete has no body.
     */
    @Override
    public JsonRequest getJsonObject() {
        return null;
    }

    @Override
    public Class<? extends Response> getJsonResponseClass() {
        // No answer fields beyond those of the base Response are mapped.
        return Response.class;
    }

    @Override
    public String toString() {
        return "DeleteAccount [ENDPOINT=" + ENDPOINT + ", VERB=" + VERB + "]";
    }
}
