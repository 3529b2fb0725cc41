/*
 * Declares read, update and create of security settings, each keyed by a String id.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.SecuritySettings;

public interface SecuritySettingsDbService {

    SecuritySettings readSecuritySettings(String id);

    SecuritySettings updateSecuritySettings(String id, SecuritySettings settings);

    SecuritySettings createSecuritySettings(String id);
}
