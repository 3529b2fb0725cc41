/*
 * Reads, creates and partially updates the notification settings row tied to an account id,
 * converting between NotificationSettingsDbObject and NotificationSettings. Each database step
 * runs in the customCode of its own HibernateTransactionWrapper. Lookups join to the account and
 * filter on its id, and uniqueResult throws if an account has more than one row. Read and update
 * report a missing row with EntityDoesNotExistException, while create returns an existing row or
 * inserts a new one.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationSettingsDao {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationSettingsDao.class);

    /**
     * Only a null id is rejected, with NullPointerException from checkNotNull. An empty id reaches
     * the query, matches nothing and throws EntityDoesNotExistException.
     */
    public NotificationSettings readNotificationSettings(final String accountId) {
        Preconditions.checkNotNull(accountId, "Account ID must be populated.");

        return new HibernateTransactionWrapper() {
            @Override
            public NotificationSettings customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject readObject = (NotificationSettingsDbObject) session.createCriteria(NotificationSettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .uniqueResult();

                if (readObject == null) {
                    LOG.info("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }

                return NotificationSettings.fromDbObject(readObject);
            }
        }.execute(NotificationSettings.class);
    }

    /**
     * Gets or creates the row in three separate wrapper executions: a lookup, an insert, then a
     * reload by the generated id. No argument check is made on accountId.
     */
    public NotificationSettings createNotificationSettings(final String accountId) {
        NotificationSettings setts = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject existingSettings = (NotificationSettingsDbObject) session.createCriteria(NotificationSettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .uniqueResult();

                return NotificationSettings.fromDbObject(existingSettings);
            }
        }.execute(NotificationSettings.class);

        // A non-null converted lookup result is returned as is, so an existing row is reused
        // rather than a second one inserted.
        if (setts != null) {
            return setts;
        }

        final NotificationSettingsDbObject ns = new NotificationSettingsDbObject();
        // The account is a new object holding only the id, and nothing here reads or checks that
        // such an account row exists.
        AccountDbObject account = new AccountDbObject();
        account.setId(accountId);
        ns.setAccount(account);
        ns.setCreateProperties();

        final String id = new HibernateTransactionWrapper() {
            @Override
            public String customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                return (String) session.save(ns);
            }
        }.execute(String.class);

        // The reload uses the id that save returned, so the result is built from a freshly loaded
        // entity rather than from the local ns object.
        return new HibernateTransactionWrapper() {
            @Override
            public NotificationSettings customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject dbObj = (NotificationSettingsDbObject) session.load(NotificationSettingsDbObject.class, id);
                return NotificationSettings.fromDbObject(dbObj);
            }
        }.execute(NotificationSettings.class);
    }

    /**
     * Partial update in which each of the three disable flags is copied only when the request
     * value is non-null and differs from the stored one. A request with only
     * disableAllTextNotifications set changes just that flag and leaves the email and push flags
     * as stored. Update properties are stamped and saveOrUpdate is called only when a flag
     * changed.
     */
    public NotificationSettings updateNotificationSettings(final String accountId, final NotificationSettings notificationSettings) {
        return new HibernateTransactionWrapper() {
            @Override
            public NotificationSettings customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject readObject = (NotificationSettingsDbObject) session.createCriteria(NotificationSettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .uniqueResult();

                if (readObject == null) {
                    LOG.debug("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }

                boolean updated = false;
                // The request is converted only so its flags can be read, and this object is never
                // saved.
                NotificationSettingsDbObject requestChanges = notificationSettings.toDbObject();

                if (requestChanges.getDisableAllEmailNotifications() != null &&
                        requestChanges.getDisableAllEmailNotifications() != readObject.getDisableAllEmailNotifications()) {
                    readObject.setDisableAllEmailNotifications(requestChanges.getDisableAllEmailNotifications());
                    updated = true;
                }

                if (requestChanges.getDisableAllTextNotifications() != null &&
                        requestChanges.getDisableAllTextNotifications() != readObject.getDisableAllTextNotifications()) {
                    readObject.setDisableAllTextNotifications(requestChanges.getDisableAllTextNotifications());
                    updated = true;
                }

                if (requestChanges.getDisableAllPushNotifications() != null &&
                        requestChanges.getDisableAllPushNotifications() != readObject.getDisableAllPushNotifications()) {
                    readObject.setDisableAllPushNotifications(requestChanges.getDisableAllPushNotifications());
                    updated = true;
                }

                if (updated) {
                    readObject.setUpdateProperties();
                    session.saveOrUpdate(readObject);
                }

                return NotificationSettings.fromDbObject(readObject);
            }
        }.execute(NotificationSettings.class);
    }
}
