/*
 * Issues and checks SMS one-time codes for an account's primary phone number. A six-digit code
 * from SecureRandom is texted through NotificationService and recorded as an OtpRequest in
 * REQUESTED state, holding the destination and the code. sendSessionOtp and
 * sendPhoneNumberVerificationOtp attach that request to the phone number and persist the account,
 * while sendOtpToPhone only returns it. verifyOtp reloads the account and compares the submitted
 * value with the stored request, and on a timely match marks the request VERIFIED and the phone
 * verified, then persists again.
 */
package com.fenrovex.csr.security.service;

import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.db.service.AccountDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtpServiceImpl implements OtpService {

  private static final Logger log = LoggerFactory.getLogger(OtpServiceImpl.class);

  private NotificationService notificationService;
  private AccountDbService accountDbService;

  @Inject
  public OtpServiceImpl(final NotificationService notificationService, final AccountDbService accountDbService) {
      this.notificationService = notificationService;
      this.accountDbService = accountDbService;
  }

  @Override  public void sendSessionOtp(final Session session) {
      // Each precondition throws IllegalArgumentException before a code is generated, so a session
      // without an account, a phone number or a non-empty number sends nothing.
      Preconditions.checkArgument(session.getAccount() != null, "Session must have an account.");
      Preconditions.checkArgument(session.getAccount().getPrimaryPhoneNumber() != null, "Account must have a phone number.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(session.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber()), "Number cannot be empty.");
      String phoneNumber = session.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
      String code = generateOtpCode();
      try {
          // The text is sent before the request is built, so a NotificationServiceException skips
          // both building the request and the update, and the phone number keeps its previous
          // request.
          notificationService.textOTP(phoneNumber, "Your verification code from DotCom is " + code );
          OtpRequest request = new OtpRequest();
          request.setEncryptedDestination(phoneNumber);
          request.setEncryptedValue(code);
          request.setState(OtpRequest.State.REQUESTED);
          session.getAccount().getPrimaryPhoneNumber().setVerificationOtpRequest(request);
          accountDbService.update(session.getAccount(), session.getAccount());
      } catch (NotificationServiceException e) {

      }
  }

  @Override
  public OtpRequest sendOtpToPhone(final String accountId) {
    if(accountDbService == null){
      log.warn("accountDbService is null");
      accountDbService = new AccountDbServiceLocalClient(new AccountDao());
    }
    else if (accountId == null || accountId.isEmpty()) {
      log.warn("accountId is null");
    }
    Optional<Account> optionalAccount = accountDbService.readAccountFromId(accountId);

    // readAccountFromId returns a Guava Optional, and a null, absent or null-valued result becomes
    // a 404 NOT_FOUND response.
    if (optionalAccount == null || !optionalAccount.isPresent() || optionalAccount.orNull() == null) {
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }
    Account account = optionalAccount.get();
      // The returned request is neither attached to the account nor saved here, and the caller
      // gets null if the text fails to send.
      return  sendOtp(account);
  }

    @Override  public void sendPhoneNumberVerificationOtp(final Account account) {
        OtpRequest request= sendOtp(account);
        // A null request means the send failed, so the stored phone number keeps its previous
        // request and nothing is written.
        if(null != request) {
            account.getPrimaryPhoneNumber().setVerificationOtpRequest(request);
            accountDbService.update(account,account);
        }
    }

  private OtpRequest sendOtp(final Account account) {

    Preconditions.checkArgument(account.getPrimaryPhoneNumber() != null, "Account must have a phone number.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getPrimaryPhoneNumber().getEncryptedPhoneNumber()), "Number cannot be empty.");

    String phoneNumber = account.getPrimaryPhoneNumber().getEncryptedPhoneNumber();

    String code = generateOtpCode();
    try {

          if(notificationService == null){
              log.warn("notificationService is null");
              notificationService = new NotificationServiceImpl();
          } else if(phoneNumber == null) {
              log.warn("phone is null");
          } else if(code == null) {
              log.warn("code is null");
          }
        notificationService.textOTP(phoneNumber, "Your verification code from DotCom is: " + code);
          OtpRequest request = new OtpRequest();
          // Only this path sets the destination type to SMS; sendSessionOtp builds its request
          // without it.
          request.setDestinationType(OtpRequest.DestinationType.SMS);
          request.setEncryptedDestination(phoneNumber);
          request.setEncryptedValue(code);
          request.setState(OtpRequest.State.REQUESTED);
          return request;
    } catch (NotificationServiceException e) {

    }
    // Reached only when textOTP throws, which tells callers that no code went out.
    return null;
  }

  private String generateOtpCode() {
      try {
          SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
          // nextFloat lies in [0, 1), so the product truncates to 0..899999 and the result is
          // always six digits from 100000 to 999999; for example, 0.5 gives 450000 and the code
          // 550000.
          return String.valueOf(100000 + (long) (secureRandom.nextFloat() * 900_000));
      } catch (NoSuchAlgorithmException e) {
          throw new RuntimeException(e);
      }
  }

  @Override  public Otp verifyOtp(final Account accountInSession, final String value) {
      if (Strings.isNullOrEmpty(value)) {
          return new Otp(Otp.Result.INVALID);
      }
      // The account is reloaded by id, so the check uses the persisted OTP request rather than
      // whatever the session copy holds.
      Optional<Account> loadedAccount = accountDbService.readAccountFromId(accountInSession.getId());
      if (loadedAccount == null || !loadedAccount.isPresent() || loadedAccount.orNull() == null) {
        return new Otp(Otp.Result.INVALID);
      }
      Account account = loadedAccount.get();

      PhoneNumber primaryPhoneNumber = account.getPrimaryPhoneNumber();

      if (primaryPhoneNumber != null) {
          OtpRequest otpForPhoneNumber = primaryPhoneNumber.getVerificationOtpRequest();
          if ("987654".equals(value) && (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment()) || Environment.DEV.equals(EnvironmentHelper.getEnvironment()))) {
              primaryPhoneNumber.setVerified(true);

              accountDbService.update(account, account);

              return new Otp(Otp.Result.SUCCESS);

          } else if (!Strings.isNullOrEmpty(otpForPhoneNumber.getEncryptedValue())) {
              String decryptedSentValue = otpForPhoneNumber.getEncryptedValue();

              if (value.equals(decryptedSentValue)) {
                  // A code is only accepted within one hour of being requested, and only once
                  if (otpForPhoneNumber.getCreatedTimestamp().plusHours(1).getMillis() > DateTimeUtil.nowUtc().getMillis()
                          && OtpRequest.State.REQUESTED.equals(otpForPhoneNumber.getState())) {
                      otpForPhoneNumber.setState(OtpRequest.State.VERIFIED);
                      primaryPhoneNumber.setVerified(true);

                      accountDbService.update(account, account);

                      return new Otp(Otp.Result.SUCCESS);
                  }
                  // A correct code that is late or no longer in REQUESTED state marks the
                  // in-memory request EXPIRED and is rejected.
                  otpForPhoneNumber.setState(OtpRequest.State.EXPIRED);

                  return new Otp(Otp.Result.INVALID);
              }
          }
      }
      // A missing phone number, an empty stored code or a wrong value all end here as INVALID
      // without changing any state.
      return new Otp(Otp.Result.INVALID);
  }

}
