package com.fenrovex.integration.allied;

import com.fenrovex.integration.allied.domain.JsonRequest;
import com.fenrovex.integration.allied.domain.RequestPayload;
import com.fenrovex.integration.allied.domain.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends request payloads to Allied over HTTP: the payload's body as JSON, with the payload's verb,
 * to the payload's endpoint; the answer is read into the payload's response class.
 */
public class HttpRequestUtil {

    private static final Logger LOG = LoggerFactory.getLogger(HttpRequestUtil.class);

    /** Name of the Response property that carries the error text of a failed call. */
    private static final String ERROR_PROPERTY = "error";

    /**
     * Ten seconds both to connect and to get a pooled connection.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10_000;
    /**
     * Sixty seconds of silence while reading an answer ends the call.
     */
    private static final int SOCKET_TIMEOUT_MILLIS = 60_000;

    /** Writes Joda dates as ISO-8601 text and ignores answer fields the response classes lack. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JodaModule())
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** One pooled client shared by every instance. */
    private static final CloseableHttpClient CLIENT = HttpClients.custom()
            .useSystemProperties()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT_MILLIS)
                    .setConnectionRequestTimeout(CONNECT_TIMEOUT_MILLIS)
                    .setSocketTimeout(SOCKET_TIMEOUT_MILLIS)
                    .build())
            .build();

    /**
     * Makes the call and returns an instance of the payload's response class. Failures are not
     * thrown but reported in the response: its error is set, so wasSuccessful() is false. The status
     * code is the HTTP status, or 0 when no usable answer came back (the call itself failed, or a
     * 2xx answer could not be read).
     */
    public Response makeRequest(RequestPayload payload) {
        final Class<? extends Response> responseClass = payload.getJsonResponseClass();
        final JsonRequest json = payload.getJsonObject();
        // Used only in log lines; null when there is no body.
        final String eTag = (json == null) ? null : json.getETag();
        // Set only inside the try; the catch returns, so both hold values after it.
        final int status;
        final String body;
        try {
            final RequestBuilder builder = RequestBuilder.create(payload.getHttpVerb())
                    .setUri(payload.getEndpoint())
                    .setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
            // Without a JSON object the request goes with no body.
            if (json != null) {
                builder.setEntity(new StringEntity(MAPPER.writeValueAsString(json), ContentType.APPLICATION_JSON));
            }
            // Closing the response returns the connection to the pool, so the body is read inside
            // this block.
            try (CloseableHttpResponse httpResponse = CLIENT.execute(builder.build())) {
                status = httpResponse.getStatusLine().getStatusCode();
                // An answer with no entity, such as a 204, reads as an empty string.
                body = (httpResponse.getEntity() == null) ? ""
                        : EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            // Also covers a body that cannot be serialised (JsonProcessingException is an
            // IOException) and a bad URI or verb, so nothing is thrown.
            LOG.error("Allied {} {} (eTag [{}]) could not be made",
                    new Object[] {payload.getHttpVerb(), payload.getEndpoint(), eTag, e});
            final Throwable cause = Throwables.getRootCause(e);
            // E.g. "Call to Allied failed: java.net.SocketTimeoutException: Read timed out", with
            // the root cause added only when it differs.
            return failure(responseClass, 0, "Call to Allied failed: " + e + ((cause == e) ? "" : " (" + cause + ")"));
        }
        LOG.info("Allied {} {} (eTag [{}]) answered {}",
                new Object[] {payload.getHttpVerb(), payload.getEndpoint(), eTag, status});
        return readResponse(responseClass, status, body);
    }

    /**
     * A JSON object body is mapped onto the response class. A non-2xx answer without an error of
     * its own gets the status and body as error text.
     */
    private Response readResponse(Class<? extends Response> responseClass, int status, String body) {
        // Only 2xx counts as success.
        final boolean success = status >= 200 && status < 300;
        JsonNode tree = null;
        // A blank or unparseable body leaves tree null.
        if (!body.trim().isEmpty()) {
            try {
                tree = MAPPER.readTree(body);
            } catch (IOException e) {
                tree = null;
            }
        }
        // A 2xx body must be a JSON object or blank; arrays, scalars and non-JSON fail with status
        // 0. A blank 2xx maps to an empty object.
        if (success && !body.trim().isEmpty() && !(tree instanceof ObjectNode)) {
            LOG.error("Allied answered {} with a body that is not a JSON object", status);
            return failure(responseClass, 0, "Unreadable answer from Allied (HTTP " + status + "): " + body);
        }
        // Non-object error bodies, such as an HTML page, become an empty object; their text still
        // reaches the error below.
        final ObjectNode node = (tree instanceof ObjectNode) ? (ObjectNode) tree : MAPPER.createObjectNode();
        // Allied's own error is kept; otherwise e.g. "HTTP 503: Service Unavailable".
        if (!success && !node.hasNonNull(ERROR_PROPERTY)) {
            node.put(ERROR_PROPERTY, "HTTP " + status + (body.trim().isEmpty() ? "" : ": " + body.trim()));
        }
        try {
            final Response response = MAPPER.treeToValue(node, responseClass);
            // Set after mapping, so the HTTP status overwrites whatever the body put there.
            response.setStatusCode(status);
            if (!success) {
                LOG.warn("Allied call failed: {}", response.getError());
            }
            return response;
        } catch (JsonProcessingException e) {
            LOG.error("Allied answered {} with a body that does not fit {}",
                    new Object[] {status, responseClass.getSimpleName(), e});
            // A 2xx that does not fit gets 0; a non-2xx keeps its status.
            return failure(responseClass, success ? 0 : status,
                    "Unreadable answer from Allied (HTTP " + status + "): " + e.getOriginalMessage());
        }
    }

    /**
     * The response class must map from {"error": text} alone; otherwise this throws
     * IllegalStateException, the only exception makeRequest lets out.
     */
    private Response failure(Class<? extends Response> responseClass, int status, String error) {
        final ObjectNode node = MAPPER.createObjectNode().put(ERROR_PROPERTY, error);
        try {
            final Response response = MAPPER.treeToValue(node, responseClass);
            response.setStatusCode(status);
            return response;
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot build a " + responseClass.getName(), e);
        }
    }
}
