/*
 * Answers GET /health-check with 200 "ok" once a count query on the account entity has run through
 * HibernateTransactionWrapper; any failure propagates as an exception instead.
 */
package com.fenrovex.csr.api;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;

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
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // The HQL names the entity by the class's simple name, and the count is discarded,
                // since only running without error matters.
                session.createQuery("select count(*) from " + AccountDbObject.class.getSimpleName())
                        .setMaxResults(1)
                        .uniqueResult();
                return null;
            }
        }.execute(Void.class);

        // Reached only when execute returned normally.
        return Response.status(Response.Status.OK).entity("ok").build();
    }
}
