/*
 * Declares read, create and update of notification settings, each addressed by a String id.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.NotificationSettings;

public interface NotificationSettingDbService {

    NotificationSettings readNotificationSettings(String id);

    NotificationSettings createNotificationSettings(String id);

    NotificationSettings updateNotificationSettings(String id, NotificationSettings notificationSettings);
}
