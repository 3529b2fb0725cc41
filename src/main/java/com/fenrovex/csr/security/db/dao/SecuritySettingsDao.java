/*
 * Reads, creates and partially updates the security settings row tied to an account id, converting
 * between SecuritySettingsDbObject and SecuritySettings through fromDbObj and toDbObj. Each method
 * does its database work in the customCode of a HibernateTransactionWrapper. Read and update find
 * the row through a join on the account id and throw EntityDoesNotExistException when there is
 * none. Create inserts without checking for an existing row.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.domain.common.SecuritySettings;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.google.common.base.Strings;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuritySettingsDao {
    private static final Logger LOG = LoggerFactory.getLogger(SecuritySettingsDao.class);

    public SecuritySettings readSecuritySettings(final String accountId) {
        // A null or empty account id is rejected with IllegalArgumentException before any query,
        // and uniqueResult throws if the account has more than one settings row.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                SecuritySettingsDbObject readObj = (SecuritySettingsDbObject) session.createCriteria(SecuritySettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .uniqueResult();

                if (readObj == null) {
                    LOG.debug("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }

                return SecuritySettings.fromDbObj(readObj);
            }
        }.execute(SecuritySettings.class);
    }

    /**
     * Inserts a new row for the account id, using a new account object that holds only the id, so
     * the insert relies on that account already existing. Create properties are stamped before the
     * wrapper runs, so they are part of the insert.
     */
    public SecuritySettings createSecuritySettings(final String accountId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));

        SecuritySettingsDbObject setts = new SecuritySettingsDbObject();
        AccountDbObject account = new AccountDbObject();
        account.setId(accountId);
        setts.setAccount(account);
        setts.setCreateProperties();
        
        SecuritySettingsDbObject result = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // save() returns the generated identifier, not the entity
                session.save(setts);
                // The saved entity itself is returned, carrying the identifier Hibernate assigned
                // during save as well as the stamped create properties.
                return setts;
            }
        }.execute(SecuritySettingsDbObject.class);
        
        return SecuritySettings.fromDbObj(result);
    }

    /**
     * Partial update of three fields: the access-to-phone list, the additional authorization type
     * and the OTP transmission. Each is copied only when the request value is non-null and not
     * equal by equals to the stored value. Update properties are stamped and saveOrUpdate is
     * called only if at least one field changed. Neither argument is checked for null.
     */
    public SecuritySettings updateSecuritySettings(final String accountId, final SecuritySettings requestedSecuritySettings) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                SecuritySettingsDbObject readObj = (SecuritySettingsDbObject) session.createCriteria(SecuritySettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .uniqueResult();

                // Logs and reports missing settings as an entity that does not exist.
                if (readObj == null) {
                    LOG.debug("Could not find security settings for account id: {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }

                boolean updated = false;
                // The converted request only carries the requested values and is never saved.
                SecuritySettingsDbObject requestChanges = requestedSecuritySettings.toDbObj();

                if (requestChanges.getAccessToPhoneList() != null &&
                        !requestChanges.getAccessToPhoneList().equals(readObj.getAccessToPhoneList())) {
                    readObj.setAccessToPhoneList(requestChanges.getAccessToPhoneList());
                    updated = true;
                }

                if (requestChanges.getAdditionalAuthorizationType() != null &&
                        !requestChanges.getAdditionalAuthorizationType().equals(readObj.getAdditionalAuthorizationType())) {
                    readObj.setAdditionalAuthorizationType(requestChanges.getAdditionalAuthorizationType());
                    updated = true;
                }

                if (requestChanges.getOtpTransmission() != null &&
                        !requestChanges.getOtpTransmission().equals(readObj.getOtpTransmission())) {
                    readObj.setOtpTransmission(requestChanges.getOtpTransmission());
                    updated = true;
                }

                if (updated) {
                    readObj.setUpdateProperties();
                    session.saveOrUpdate(readObj);
                }

                // The stored object is converted and returned whether or not anything changed.
                return SecuritySettings.fromDbObj(readObj);
            }
        }.execute(SecuritySettings.class);
    }
}
