/*
 * Implements NotificationSettingDbService by forwarding each call to a NotificationSettingsDao
 * that the class constructs itself, and returning its result.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.NotificationSettingsDao;
import com.fenrovex.domain.common.NotificationSettings;

public class NotificationSettingDbServiceLocalClient implements NotificationSettingDbService {

    /**
     * Created in the no-argument constructor and never reassigned in this class.
     */
    private NotificationSettingsDao dao;

    public NotificationSettingDbServiceLocalClient() {
        this.dao = new NotificationSettingsDao();
    }

    @Override
    public NotificationSettings readNotificationSettings(String dotcomId) {
        return this.dao.readNotificationSettings(dotcomId);
    }

    @Override
    public NotificationSettings createNotificationSettings(String dotcomId) {
        return this.dao.createNotificationSettings(dotcomId);
    }

    /**
     * Returns the DAO's result, which need not be the same object as the settings passed in.
     */
    @Override
    public NotificationSettings updateNotificationSettings(String dotcomId, NotificationSettings settings) {
        return this.dao.updateNotificationSettings(dotcomId,settings);
    }
}
