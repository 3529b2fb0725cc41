/*
 * A no-op OtpService: both send methods do nothing, and verifyOtp returns null rather than an Otp
 * carrying SUCCESS or INVALID.
 */
package com.fenrovex.otp.test;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.otp.service.OtpService;

public class StubOtpService implements OtpService {

    @Override
    public Otp verifyOtp(Account account, String encryptedValue) {
        return null;
    }

    @Override
    public void sendSessionOtp(Session session) {

    }

    @Override
    public void sendPhoneNumberVerificationOtp(Account account) {

    }

    @Override
    public OtpRequest sendOtpToPhone(String accountId) {
        // Returns a fresh, empty OtpRequest rather than null, so callers never take their
        // null-means-send-failed branch.
        return new OtpRequest();
    }
}
