/*
 * Declares one-time-code operations: sending to a session, an account's phone or a raw phone
 * number, and checking an account's submitted value.
 */
package com.fenrovex.csr.security.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.Otp;

public interface OtpService {

    void sendSessionOtp(Session session);

    void sendPhoneNumberVerificationOtp(Account account);

    Otp verifyOtp(final Account account, final String value);
    OtpRequest sendOtpToPhone(final String phone);
}
