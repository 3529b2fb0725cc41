/*
 * Decides whether more identity details must be gathered for an account. A missing driver's
 * license address decides it at once. Otherwise the stored personal information is loaded and
 * checked field by field.
 */
package com.fenrovex.integration.dragnet;

import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.dto.AccountDto;
import com.google.common.base.Strings;
import com.google.inject.Inject;

public class DragnetServiceImpl {

    private final AccountDbService accountDbService;

    @Inject
    public DragnetServiceImpl(final AccountDbService accountDbService) {
        this.accountDbService = accountDbService;
    }

    public void checkIfDragnetIsDone(final AccountDto account) {
        boolean collectInfoForDragnet = false;
        // This check needs no database lookup, so accounts without a license address never reach
        // accountDbService.
        if (account.getDriversLicenseAddress() == null) {
            collectInfoForDragnet = true;
        } else {
            // The flag is set by a missing record or by an empty encrypted birth day, month or
            // year, or legal first or last name. The checks stop at the first gap found.
            final AccountPersonalInformation apii = accountDbService.getPersonalInfo(account.getId());
            if (apii == null) {
                collectInfoForDragnet = true;
            } else if (Strings.isNullOrEmpty(apii.getEncryptedBirthDay())) {
                collectInfoForDragnet = true;
            } else if (Strings.isNullOrEmpty(apii.getEncryptedBirthMonth())) {
                collectInfoForDragnet = true;
            } else if (Strings.isNullOrEmpty(apii.getEncryptedBirthYear())) {
                collectInfoForDragnet = true;
            } else if (Strings.isNullOrEmpty(apii.getEncryptedLegalFirstName())) {
                collectInfoForDragnet = true;
            } else if (Strings.isNullOrEmpty(apii.getEncryptedLegalLastName())) {
                collectInfoForDragnet = true;
            }
        }
        if (collectInfoForDragnet) {
            return;
        }
    }
}
