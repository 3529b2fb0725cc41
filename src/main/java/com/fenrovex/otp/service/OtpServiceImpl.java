/*
 * Sends one-time codes by SMS to an account's primary phone number and checks the codes sent back.
 * The sending paths make a six-digit code, text it through the notification service and build an
 * OtpRequest in REQUESTED state. sendSessionOtp and sendPhoneNumberVerificationOtp attach that
 * request to the primary phone number and pass the account to update. verifyOtp reloads the
 * account by id and compares the submitted value with the stored request. A match within an hour
 * that is still REQUESTED marks the request VERIFIED and the phone verified, saves the account and
 * links invites by phone number. A code therefore has to be stored by a sending path before
 * verifyOtp can succeed.
 */
package com.fenrovex.otp.service;

import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class OtpServiceImpl implements OtpService {

    /**
     * Both collaborators are injected once and shared by every call: one sends the texts, the
     * other reads and updates accounts.
     */
    private final NotificationService notificationService;
    private final AccountDbService accountDbService;

    @Inject
    public OtpServiceImpl(NotificationService notificationService, final
    AccountDbService accountDbService) {
        this.notificationService = notificationService;
        this.accountDbService = accountDbService;
    }

    @Override
    public void sendSessionOtp(Session session) {
        // Throw an exception if the session does not have an account
        Preconditions.checkArgument(session.getAccount() != null,
                "Session must have an account.");

        // Throw an exception if the account does not have a phone number to use
        Preconditions.checkArgument(session.getAccount().getPrimaryPhoneNumber() !=
                null, "Account must have a phone number.");

        // Throw an exception if the phone number is empty
        Preconditions.checkArgument(!Strings
                .isNullOrEmpty(session.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber()),
                "Number cannot be empty.");

        // The encrypted phone number is used both as the text destination and as the stored
        // request destination.
        String phoneNumber = session.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
        String code = this.generateOtpCode();
        try {
            // The text goes out before the request is built, so a NotificationServiceException
            // skips attaching and updating, and the method returns normally.
            notificationService.textOTP(phoneNumber, "Your verification code from DotCom is " + code);

            OtpRequest request = new OtpRequest();
            request.setDestinationType(OtpRequest.DestinationType.SMS);
            request.setEncryptedDestination(phoneNumber);
            request.setEncryptedValue(code);
            request.setState(OtpRequest.State.REQUESTED);
            session.getAccount().getPrimaryPhoneNumber().setVerificationOtpRequest(request);
            // The account is passed as both arguments, with the new request already attached to
            // its primary phone number.
            accountDbService.update(session.getAccount(), session.getAccount());
        } catch (NotificationServiceException e) {
            // Swallowed
        }
    }

    @Override
    public OtpRequest sendOtpToPhone(String accountId) {
        Optional<Account> optionalAccount = accountDbService.readAccountFromId(accountId);
        // A null Optional, an absent value and a null content are all answered with HTTP 404.
        if (optionalAccount == null || !optionalAccount.isPresent() || optionalAccount.orNull() ==
                null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        Account account = optionalAccount.get();
        // The returned request is neither attached nor saved here, and it is null when the text
        // could not be sent.
        return sendOtp(account);
    }

    @Override
    public void sendPhoneNumberVerificationOtp(Account account) {
        OtpRequest request = sendOtp(account);
        // A null result means the text failed, and the account is then left unchanged.
        if (request != null) {
            account.getPrimaryPhoneNumber().setVerificationOtpRequest(request);
            accountDbService.update(account, account);
        }
    }

    /**
     * The checks throw IllegalArgumentException for a missing or empty number. The method returns
     * a REQUESTED request on success, or null when the notification service fails.
     */
    private OtpRequest sendOtp(Account account) {
        Preconditions.checkArgument(account.getPrimaryPhoneNumber() != null,
                "Account must have a phone number.");

        Preconditions.checkArgument(!Strings
                .isNullOrEmpty(account.getPrimaryPhoneNumber().getEncryptedPhoneNumber()),
                "Number cannot be empty.");

        String phoneNumber = account.getPrimaryPhoneNumber().getEncryptedPhoneNumber();
        String code = this.generateOtpCode();
        try {
            notificationService.textOTP(phoneNumber, "Your verification code from DotCom is: " + code);

            OtpRequest request = new OtpRequest();
            request.setDestinationType(OtpRequest.DestinationType.SMS);
            request.setEncryptedDestination(account.getPrimaryPhoneNumber()
                    .getEncryptedPhoneNumber());
            request.setEncryptedValue(code);
            request.setState(OtpRequest.State.REQUESTED);
            return request;
        } catch (NotificationServiceException e) {
            // Swallowed Exception
        }
        return null;
    }

    /**
     * Generates a six-digit code between 100000 and 999999.
     */
    private String generateOtpCode() {
        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // nextFloat lies in [0,1), so the scaled and truncated part runs from 0 to 899999
            // before the offset. For example, 0.5 gives 100000 + 450000 = 550000.
            return String.valueOf(100000L + (long) (secureRandom.nextFloat() * 900000.0F));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown as unchecked, so callers handle no checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Otp verifyOtp(Account account, String value) {

        // Null or empty input is rejected before any database read.
        if (Strings.isNullOrEmpty(value)) {
            return new Otp(Otp.Result.INVALID);
        }

        // Reloading by id makes the comparison use the stored request rather than the caller's
        // copy.
        Optional<Account> loadedAccount = accountDbService.readAccountFromId(account.getId());

        if (loadedAccount == null || !loadedAccount.isPresent() || loadedAccount.orNull() == null) {
            return new Otp(Otp.Result.INVALID);
        }
        Account readAccount = loadedAccount.get();
        PhoneNumber primaryPhoneNumber = readAccount.getPrimaryPhoneNumber();
        // Without a primary phone number no code is checked and the result is INVALID.
        if (primaryPhoneNumber != null) {
            OtpRequest otpForPhoneNumber = primaryPhoneNumber.getVerificationOtpRequest();
            // Accept 987654 as a valid code in Dev and Local environments
            if (("987654".equals(value)) && (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment
                    ()) || Environment.DEV.equals(EnvironmentHelper.getEnvironment()))) {
                primaryPhoneNumber.setVerified(true);
                accountDbService.update(readAccount, readAccount);
                accountDbService.linkInvitesUsingPhoneNumber(account, primaryPhoneNumber.getEncryptedPhoneNumber());
                return new Otp(Otp.Result.SUCCESS);
            }

            if (!Strings.isNullOrEmpty(otpForPhoneNumber.getEncryptedValue())) {
                // The stored value is compared directly with the submitted one, with no
                // transformation.
                String decryptedSentValue = otpForPhoneNumber.getEncryptedValue();
                if (value.equals(decryptedSentValue)) {
                    // The code is accepted only within one hour of creation and while still
                    // REQUESTED. For a request created at 10:00, a check at 10:59 passes, but one
                    // at exactly 11:00 fails because the comparison is strict.
                    if (otpForPhoneNumber.getCreatedTimestamp().plusHours(1).getMillis() > DateTimeUtil.nowUtc().getMillis() && OtpRequest.State.REQUESTED.equals(otpForPhoneNumber.getState())) {
                        // Moving to VERIFIED makes the same code fail on later calls, since
                        // acceptance requires REQUESTED.
                        otpForPhoneNumber.setState(OtpRequest.State.VERIFIED);
                        primaryPhoneNumber.setVerified(true);
                        accountDbService.update(readAccount, readAccount);
                        accountDbService.linkInvitesUsingPhoneNumber(account, primaryPhoneNumber.getEncryptedPhoneNumber());
                        return new Otp(Otp.Result.SUCCESS);
                    }
                    // A matching code that is too old or already used is marked EXPIRED, but no
                    // update call follows, so only the loaded object changes.
                    otpForPhoneNumber.setState(OtpRequest.State.EXPIRED);
                }
            }
        }
        // Wrong, stale and reused codes all end here as INVALID.
        return new Otp(Otp.Result.INVALID);
    }
}
