package com.fenrovex.otp.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.Otp;

/**
 * Sends and checks one-time codes for an account's primary phone. The Guice module in use picks
 * the implementation: OtpServiceImpl texts real codes, while StubOtpService sends nothing and
 * never returns a null OtpRequest.
 */
public interface OtpService {

    /**
     * Sends an SMS containing a newly generated OTP value to the primary phone
     * number of the session's account.
     *
     * @param session the session to send the otp to
     */
    void sendSessionOtp(Session session);

    /**
     * Send a OTP to the primary number specified on an account. This Otp is set
     * on the account and is used for verification after the send is complete.
     *
     * @param account the account to send the OTP to
     */
    void sendPhoneNumberVerificationOtp(Account account);

    /**
     * This method is used to verify the value passed in against the one set on the
     * account. If null or empty the verification fails. If the value passed in was
     * successfully verified then the OtpRequest state is set to VERIFIED and the
     * phone number is marked as verified.
     *
     * @param account the container of the otp to verify
     * @param value   the plaintext string used to check
     * @return an Otp with result SUCCESS if it matches, otherwise INVALID
     */
    Otp verifyOtp(Account account, String value);

    /**
     * This method sends an SMS containing an OTP value to the primary phone number
     * of the account.
     *
     * @param accountId the id of the account
     * @return the OtpRequest describing the sent OTP, or null if sending failed
     */
    OtpRequest sendOtpToPhone(String accountId);
}
