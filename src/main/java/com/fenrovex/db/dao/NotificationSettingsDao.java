/*
 * Reads, creates and updates the notification-settings row linked to an account, each step run as
 * a Hibernate criteria query or save inside an anonymous HibernateTransactionWrapper. Rows are
 * found by joining the account association under alias "a" and matching its id, and uniqueResult
 * means more than one row for an account raises an error rather than picking one. Create first
 * looks for an existing row and returns it, and only otherwise saves and reloads a new one across
 * two further wrapper calls. Update copies only the non-null flags that differ from the stored
 * row.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.domain.common.NotificationSettings;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationSettingsDao {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationSettingsDao.class);

    /**
     * Missing settings are logged at info and reported as EntityDoesNotExistException; a null
     * accountId fails at once with NullPointerException.
     */
    public NotificationSettings readNotificationSettings(final String accountId) {
        Preconditions.checkNotNull(accountId, "Account ID must be populated.");
        return new HibernateTransactionWrapper() {
            @Override
            public NotificationSettings customCode (Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject readObject = (NotificationSettingsDbObject) session.createCriteria(NotificationSettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId)).uniqueResult();
                if (readObject == null) {
                    LOG.info("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }
                return NotificationSettings.fromDbObject(readObject);
            }
        }.execute(NotificationSettings.class);
    }

    public NotificationSettings createNotificationSettings(final String accountId) {
        // A non-null conversion is taken as an existing row and returned unchanged; only a null
        // result leads to creating one.
        final NotificationSettings settings = new HibernateTransactionWrapper() {
            @Override
            public Object customCode (Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject existingSettings = (NotificationSettingsDbObject)
                        session.createCriteria(NotificationSettingsDbObject.class)
                                .createAlias("account", "a")
                                .add(Restrictions.eq("a.id", accountId))
                                .uniqueResult();
                return NotificationSettings.fromDbObject(existingSettings);
            }
        }.execute(NotificationSettings.class);
        if(settings != null){
            return settings;
        } else {
            NotificationSettingsDbObject ns = new NotificationSettingsDbObject();
            // An account holding only its id serves as the association target, so the new row
            // references the existing account by key without loading it.
            AccountDbObject account = new AccountDbObject();
            account.setId(accountId);
            ns.setAccount(account);
            // Called before save so the values it sets are part of the insert.
            ns.setCreateProperties();
            // The save and the reload run as separate wrapper calls; the generated id returned by
            // save is the only state passed between them.
            final String id = new HibernateTransactionWrapper() {
                @Override
                public String customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                    return (String) session.save(ns);
                }
            }.execute(String.class);
            return new HibernateTransactionWrapper() {
                @Override
                public NotificationSettings customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                    // session.load may return an uninitialized proxy, so the conversion is done in
                    // the same call while that session is still open.
                    NotificationSettingsDbObject dbObj = (NotificationSettingsDbObject) session.load(NotificationSettingsDbObject.class, id);
                    return NotificationSettings.fromDbObject(dbObj);
                }
            }.execute(NotificationSettings.class);
        }
    }

    /**
     * Partial update: a null flag in the request leaves the stored flag as is, and each non-null
     * flag that differs is copied; missing settings throw EntityDoesNotExistException.
     */
    public NotificationSettings updateNotificationSettings(final String accountId, final NotificationSettings notificationSettings) {
        return new HibernateTransactionWrapper() {
			@Override
            public NotificationSettings customCode (Session session) throws UnauthorizedException, EntityDoesNotExistException {
                NotificationSettingsDbObject readObject = (NotificationSettingsDbObject) session.createCriteria(NotificationSettingsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountId)).uniqueResult();
                if (readObject == null) {
                    LOG.debug("Could not find notification settings for account id {}", accountId);
                    throw new EntityDoesNotExistException("Could not find the settings.");
                }
                boolean updated = false;
                // Converted to the entity type so its flags can be read through the same getters
                // as the stored row.
                NotificationSettingsDbObject requestChanges = notificationSettings.toDbObject();
                if (requestChanges.getDisableAllEmailNotifications() != null && requestChanges.getDisableAllEmailNotifications() != readObject.getDisableAllEmailNotifications()) {
                    readObject.setDisableAllEmailNotifications(requestChanges.getDisableAllEmailNotifications());
                    updated = true;
                }
                if (requestChanges.getDisableAllTextNotifications() != null && requestChanges.getDisableAllTextNotifications() != readObject.getDisableAllTextNotifications()) {
                    readObject.setDisableAllTextNotifications(requestChanges.getDisableAllTextNotifications());
                    updated = true;
                }
                if (requestChanges.getDisableAllPushNotifications() != null && requestChanges.getDisableAllPushNotifications() != readObject.getDisableAllPushNotifications()) {
                    readObject.setDisableAllPushNotifications(requestChanges.getDisableAllPushNotifications());
                    updated = true;
                }
                // With no differing flag the row is neither stamped nor saved, yet the stored
                // settings are still returned.
                if (updated) {
                    readObject.setUpdateProperties();
                    session.saveOrUpdate(readObject);
                }
                return NotificationSettings.fromDbObject(readObject);
            }
        }.execute(NotificationSettings.class);
    }

}
