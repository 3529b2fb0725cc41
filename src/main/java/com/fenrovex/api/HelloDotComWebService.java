/*
 * Offers unauthenticated demo endpoints under /hellodotcom that store and echo one message. The
 * GET endpoints update it only when a non-empty "message" parameter is given, then echo it. Both
 * POST variants and GET /{msg} overwrite it unconditionally.
 */
package com.fenrovex.api;

import com.fenrovex.auth.NoAuth;
import com.fenrovex.domain.dto.NoRequestValidation;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/hellodotcom")
@Api("/hellodotcom")
public class HelloDotComWebService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HelloDotComWebService.class);

    /**
     * Static, so a value stored by one request is seen by every later request from any client. It
     * starts as null, so the first read gives "Hello World - null".
     */
    private static String message;

    /**
     * JAX-RS injects the current servlet request here for each call. getParameter reads
     * query-string or form values.
     */
    @Context
    private HttpServletRequest request;

    @NoAuth
    @NoRequestValidation
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("/getplain")
    public String getClichedMessage() {
        LOGGER.debug("in getClichedMessage-0");
        String msg = request.getParameter("message");
        // An absent or empty parameter leaves the previously stored message in place.
        if ((msg != null) && !msg.isEmpty()) {
            message = msg;
        }
        return "Hello World - " + message;
    }

    @NoAuth
    @NoRequestValidation
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/get")
    public JSONObject getJSONMessage() {
        System.out.println("in getJSONMessage-0");
        String msg = request.getParameter("message");
        if ((msg != null) && !msg.isEmpty()) {
            message = msg;
        }
        JSONObject result = new JSONObject();
        // json-simple serializes this map as an object with a single key.
        result.put("_urlencoded_form_string", "Hello World - " + message);
        return result;
    }

    @NoAuth
    @NoRequestValidation
    @POST
    public String postClichedMessage() {
        LOGGER.debug("in postClichedMessage-0");
        // Unlike the GET endpoints, this overwrites the message even when the parameter is absent,
        // which stores null.
        message = request.getParameter("message");
        LOGGER.debug("value=" + request.getParameter("value"));
        return "Set Message to " + message;
    }

    @NoAuth
    @NoRequestValidation
    @POST
    @Consumes(MediaType.TEXT_PLAIN)
    @Produces(MediaType.TEXT_PLAIN)
    public String postClichedMessage(String message) {
        LOGGER.debug("in postClichedMessage-1");
        HelloDotComWebService.message = message;
        return "Set Message to " + message;
    }

    @NoAuth
    @NoRequestValidation
    @GET
    @Path("/{msg}")
    @Produces(MediaType.TEXT_PLAIN)
    public String setMessage(@PathParam("msg") String msg) {
        LOGGER.debug("in setMessage-1");
        message = msg;
        return "Set Message to " + message;
    }
}
