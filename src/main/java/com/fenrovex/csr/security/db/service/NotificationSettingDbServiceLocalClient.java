/*
 * Implements NotificationSettingDbService by forwarding each call unchanged to a
 * NotificationSettingsDao.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.csr.security.db.dao.NotificationSettingsDao;
import com.fenrovex.domain.common.NotificationSettings;

public class NotificationSettingDbServiceLocalClient implements NotificationSettingDbService {

    /**
     * Created with new for each client instance instead of injected, so no other DAO can be
     * substituted from outside.
     */
    private NotificationSettingsDao dao = new NotificationSettingsDao();

    @Override
    public NotificationSettings readNotificationSettings(String id) {
        return dao.readNotificationSettings(id);
    }

    @Override
    public NotificationSettings createNotificationSettings(String id) {
        return dao.createNotificationSettings(id);
    }

    @Override
    public NotificationSettings updateNotificationSettings(String id, NotificationSettings notificationSettings) {
        return dao.updateNotificationSettings(id, notificationSettings);
    }
}
