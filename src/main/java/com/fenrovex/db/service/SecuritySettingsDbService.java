/*
 * Declares read, update and create operations for an account's security settings, each keyed by
 * account id.
 */
package com.fenrovex.db.service;

import com.fenrovex.domain.common.SecuritySettings;

public interface SecuritySettingsDbService {

    SecuritySettings readSecuritySettings(String accountId);

    SecuritySettings updateSecuritySettings(String accountId, SecuritySettings securitySettings);

    SecuritySettings createSecuritySettings(String accountId);

}
