/*
 * Records login audit entries. The convenience overload builds a LoginAudit from an email, a phone
 * and an action and passes it on. The other overload maps the audit onto a LoginAuditDbObject with
 * the shared Orika mapper, stamps create properties and saves it inside a
 * HibernateTransactionWrapper's customCode, returning the generated id.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.csr.security.db.domain.LoginAuditDbObject;
import com.fenrovex.csr.security.domain.common.LoginAudit;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;

public class LoginAuditDao {

    /**
     * Taken from the shared DomainDbObjectMapper instance rather than injected, so the injectable
     * no-arg constructor has nothing to set.
     */
    private MapperFacade facade = DomainDbObjectMapper.INSTANCE;

    @Inject
    public LoginAuditDao() {
    }

    public String insertAudit(String email, String phone, String action) {
        LoginAudit audit = new LoginAudit();
        audit.setAction(action);
        audit.setPrimaryEmailAddress(email);
        audit.setPrimaryPhoneNumber(phone);
        return insertAudit(audit);
    }

    /**
     * An audit that already has an id is rejected with IllegalArgumentException, so only new
     * entries are inserted.
     */
    public String insertAudit(final LoginAudit audit) {
        Preconditions.checkArgument(audit.getId() == null, "AuditDto must not have an id in order to be created");

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                LoginAuditDbObject auditDbObject = new LoginAuditDbObject();
                facade.map(audit, auditDbObject);
                auditDbObject.setCreateProperties();

                // After mapping, the phone, email and action are each kept from the db object if
                // set and otherwise copied from the source audit. A field that neither object
                // holds stays null.
                String phoneNumber = null;
                if(auditDbObject.getPrimaryPhoneNumber() != null) {
                    phoneNumber = auditDbObject.getPrimaryPhoneNumber();
                    auditDbObject.setPrimaryPhoneNumber(phoneNumber);
                } else {
                    if ((audit != null) && (audit.getPrimaryPhoneNumber() != null)) {
                        phoneNumber = audit.getPrimaryPhoneNumber();
                    }
                    auditDbObject.setPrimaryPhoneNumber(phoneNumber);
                }

                String emailAddress = null;
                if(auditDbObject.getPrimaryEmailAddress() != null) {
                    emailAddress = auditDbObject.getPrimaryEmailAddress();
                    auditDbObject.setPrimaryEmailAddress(emailAddress);
                } else {
                    emailAddress = audit.getPrimaryEmailAddress();
                    auditDbObject.setPrimaryEmailAddress(emailAddress);
                }

                if(auditDbObject.getAction() != null) {
                    String action = auditDbObject.getAction();
                    auditDbObject.setAction(action);
                } else {
                    String action = audit.getAction();
                    auditDbObject.setAction(action);
                }

                // save returns the generated identifier, which is cast to String and set on the db
                // object. The method returns that id.
                String auditId = (String) session.save(auditDbObject);
                auditDbObject.setId(auditId);

                return auditId;
            }
        }.execute(String.class);
    }
}
