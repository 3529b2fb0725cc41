/*
 * Turns any exception that reaches the JAX-RS layer into a JSON error response. toResponse logs
 * the exception and picks a status from its type, then buildResponse sets the body. Whether the
 * real message is shown depends on the injected Environment and on whether the exception is a
 * WebApplicationException.
 */
package com.fenrovex.db.dao.exceptions;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.dto.ResponseJson;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.inject.Inject;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotComExceptionMapper implements ExceptionMapper<Exception> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DotComExceptionMapper.class);
    private final Environment env;

    @Inject
    public DotComExceptionMapper(Environment env) {
        this.env = env;
    }

    @Override
    public Response toResponse(Exception exception) {
        LOGGER.warn("FATAL ERROR", exception);
        // Status by type: EntityDoesNotExistException gives 404, UnauthorizedException gives 403,
        // a WebApplicationException keeps the status of its own response (for example 401 from
        // SessionDao), and anything else gives 500.
        if (exception instanceof EntityDoesNotExistException) {
            return buildResponse(Response.Status.NOT_FOUND.getStatusCode(), exception);
        } else if (exception instanceof UnauthorizedException) {
            return buildResponse(Response.Status.FORBIDDEN.getStatusCode(), exception);
        } else if (exception instanceof WebApplicationException) {
            WebApplicationException webException = (WebApplicationException) exception;
            return buildResponse(webException.getResponse().getStatus(), exception);
        }
        return buildResponse(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), exception);
    }

    /**
     * Builds a response with the given status and a ResponseJson body whose error message depends
     * on the environment.
     */
    private Response buildResponse(int statusCode, Exception exception) {
        ResponseJson json = new ResponseJson();
        Response.ResponseBuilder response = Response.status(statusCode);
        response.type("application/json");

        if (exception != null) {
            // In LOCAL or DEV, or for any WebApplicationException, the real message is exposed and
            // the exception is also emailed.
            if (Environment.LOCAL.equals(env) || Environment.DEV.equals(env) 
                    || exception instanceof WebApplicationException) {
                // if we're in a dev environment or a normal WebApplicationException
                // pass the error all the way through to the UI in the response
                ExceptionEmailer.sendExceptionToEngineer(exception,
                        "unknown, automatically generated in DotComExceptionMapper");
                // The cause's message is preferred; for example, an exception wrapping one whose
                // message is "timeout" shows "timeout".
                if (exception.getCause() != null) {
                    json.setErrorMessage(exception.getCause().getMessage());
                    response.entity(json);
                } else {
                    json.setErrorMessage(exception.getMessage());
                    response.entity(json);
                }
            } else {
                // do NOT pass through the errors, in a prod env, send the error to the engineer
                json.setErrorMessage("We are experiencing technical difficulties, please try again later.");
                response.entity(json);
                // Emailer failures are ignored, so the generic response is still returned.
                try {
                    ExceptionEmailer.sendExceptionToEngineer(exception, "Perculated all the way to the UI.");
                } catch (Exception e) {
                }
            }
        } else {
            // do NOT pass through the errors, send the error to the engineer
            json.setErrorMessage("We are experiencing technical difficulties, please try again later.");
            // Reached only when toResponse receives a null exception, which falls through to
            // status 500.
            response.entity(json);
            try {
                ExceptionEmailer.sendExceptionToEngineer(exception, "Perculated all the way to the UI.");
            } catch (Exception e) {
            }
        }
        return response.build();
    }

}
