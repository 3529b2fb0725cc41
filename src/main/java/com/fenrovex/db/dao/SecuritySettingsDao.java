/*
 * Reads, creates and updates the security-settings row linked to an account, each through an
 * anonymous HibernateTransactionWrapper whose customCode receives a Hibernate session. Lookups
 * join the account association under alias "a" and match its id with uniqueResult, and a missing
 * row is logged at debug and raised as EntityDoesNotExistException. Creation builds the entity
 * outside the wrapper and saves it inside; updates copy only non-null requested values that differ
 * from the stored ones.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.domain.common.SecuritySettings;
import com.google.common.base.Strings;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuritySettingsDao {
    private static final Logger LOG = LoggerFactory.getLogger(SecuritySettingsDao.class);

    /**
     * A null or empty accountId throws IllegalArgumentException before any query.
     */
    public SecuritySettings readSecuritySettings(final String accountId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
        return new HibernateTransactionWrapper() {
            @Override
            public SecuritySettings customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                SecuritySettingsDbObject readObj = (SecuritySettingsDbObject) session.createCriteria(SecuritySettingsDbObject.class)
                                                                                            .createAlias("account", "a")
                                                                                            .add(Restrictions.eq("a.id", accountId)).uniqueResult();
                if (readObj == null) {
                    LOG.debug("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }
                return SecuritySettings.fromDbObj(readObj);
            }
        }.execute(SecuritySettings.class);
    }

    /**
     * Inserts a new row for accountId; the account is referenced through an AccountDbObject that
     * holds only the id.
     */
    public SecuritySettings createSecuritySettings(final String accountId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
        final SecuritySettingsDbObject settings = new SecuritySettingsDbObject();
        AccountDbObject account = new AccountDbObject();
        account.setId(accountId);
        settings.setAccount(account);
        // Run before the save so the values it sets are included in the insert.
        settings.setCreateProperties();

        SecuritySettingsDbObject savedDbObj = new HibernateTransactionWrapper() {
            @Override
            public SecuritySettingsDbObject customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // save() returns the generated identifier, not the entity
                session.save(settings);
                // Hibernate assigns the generated identifier to the passed entity, so returning
                // the entity gives the caller the saved row including its id.
                return settings;
            }
        }.execute(SecuritySettingsDbObject.class);
        return SecuritySettings.fromDbObj(savedDbObj);
    }

    /**
     * Partial update: each non-null requested value that differs by equals from the stored one
     * replaces it, and a null requested value leaves the stored one in place.
     */
    public SecuritySettings updateSecuritySettings(final String accountId, final SecuritySettings requestedSecuritySettings) {
        return new HibernateTransactionWrapper(){
            @Override
            public SecuritySettings customCode (org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                SecuritySettingsDbObject readObj = (SecuritySettingsDbObject) session.createCriteria(SecuritySettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId)).uniqueResult();
                // A missing row is logged and reported as a missing entity.
                if (readObj == null) {
                    LOG.debug("Could not find security settings for account id: {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }
                boolean updated = false;
                // Converted so requested and stored values compare through the same entity
                // getters.
                SecuritySettingsDbObject requestChanges = requestedSecuritySettings.toDbObj();

                // For example, a request with only otpTransmission set leaves the phone list and
                // authorization type as stored and changes just that field, and only if it
                // differs.
                if (requestChanges.getAccessToPhoneList() != null && !requestChanges.getAccessToPhoneList().equals(readObj.getAccessToPhoneList())) {
                    readObj.setAccessToPhoneList(requestChanges.getAccessToPhoneList());
                    updated = true;
                }

                if (requestChanges.getAdditionalAuthorizationType() != null && !requestChanges.getAdditionalAuthorizationType().equals(readObj.getAdditionalAuthorizationType())) {
                    readObj.setAdditionalAuthorizationType(requestChanges.getAdditionalAuthorizationType());
                    updated = true;
                }

                if (requestChanges.getOtpTransmission() != null && !requestChanges.getOtpTransmission().equals(readObj.getOtpTransmission())) {
                    readObj.setOtpTransmission(requestChanges.getOtpTransmission());
                    updated = true;
                }

                // setUpdateProperties and saveOrUpdate run only when some field changed; the
                // converted row is returned either way.
                if (updated) {
                    readObj.setUpdateProperties();
                    session.saveOrUpdate(readObj);
                }

                return SecuritySettings.fromDbObj(readObj);
            }
        }.execute(SecuritySettings.class);
    }
}
