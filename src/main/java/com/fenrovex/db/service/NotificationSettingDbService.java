/*
 * Declares reading, creating and updating the single NotificationSettings kept for each dotcomId.
 */
package com.fenrovex.db.service;

import com.fenrovex.domain.common.NotificationSettings;

public interface NotificationSettingDbService {

    NotificationSettings readNotificationSettings(String dotcomId);

    NotificationSettings createNotificationSettings(String dotcomId);

    NotificationSettings updateNotificationSettings(String dotcomId, NotificationSettings settings);


}
