/*
 * Implements SecuritySettingsDbService by forwarding each call, with the same arguments, to a
 * SecuritySettingsDao.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.SecuritySettingsDao;
import com.fenrovex.domain.common.SecuritySettings;

public class SecuritySettingsDbServiceLocalClient implements SecuritySettingsDbService {

    /**
     * Built directly in the constructor rather than injected, so each client instance owns its own
     * DAO.
     */
    private SecuritySettingsDao securityDao;

    public SecuritySettingsDbServiceLocalClient() {
        this.securityDao = new SecuritySettingsDao();
    }

    @Override
    public SecuritySettings readSecuritySettings(String accountId) {
        return securityDao.readSecuritySettings(accountId);
    }

    @Override
    public SecuritySettings updateSecuritySettings(String accountId, SecuritySettings securitySettings) {
        return securityDao.updateSecuritySettings(accountId, securitySettings);
    }

    /**
     * Takes only the account id, so the initial settings values are whatever the DAO creates and
     * returns.
     */
    @Override
    public SecuritySettings createSecuritySettings(String accountId) {
        return securityDao.createSecuritySettings(accountId);
    }

}
