/*
 * Answers GET /health-check with 200 and the body "ok", but only after a count query runs inside a
 * Hibernate transaction wrapper. Any exception from that wrapper propagates, so no "ok" is sent.
 */
package com.fenrovex.api;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FundingPlanDbObject;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.hibernate.Session;

@Path("/health-check")
public class HealthCheckService {
    @GET
    public Response check() throws Exception {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // The HQL entity name comes from the simple class name. The counted value is
                // discarded, so the query only proves the database responds.
                session.createQuery("select count(*) from " + FundingPlanDbObject.class.getSimpleName())
                        .setMaxResults(1).uniqueResult();
                return null;
            }
        }.execute(Void.class);
        return Response.status(Response.Status.OK).entity("ok").build();
    }
}
