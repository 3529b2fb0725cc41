/*
 * Implements SecuritySettingsDbService by forwarding each call unchanged to a SecuritySettingsDao.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.csr.security.db.dao.SecuritySettingsDao;
import com.fenrovex.domain.common.SecuritySettings;

public class SecuritySettingsDbServiceLocalClient implements SecuritySettingsDbService {

    /**
     * Each client creates its own DAO with new; without a constructor, no other DAO can be
     * supplied.
     */
    private SecuritySettingsDao securityDao = new SecuritySettingsDao();

    @Override
    public SecuritySettings readSecuritySettings(String id) {
        return securityDao.readSecuritySettings(id);
    }

    @Override
    public SecuritySettings updateSecuritySettings(String id, SecuritySettings settings) {
        return securityDao.updateSecuritySettings(id, settings);
    }

    @Override
    public SecuritySettings createSecuritySettings(String id) {
        return securityDao.createSecuritySettings(id);
    }
}
