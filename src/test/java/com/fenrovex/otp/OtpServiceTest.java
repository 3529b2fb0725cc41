/*
 * Tests phone verification codes through AccountService and OtpService, using accounts made by
 * Users.signUp. After every step the phone's current verification request is read back from the
 * account store. The tests cover three cases: the sign-up code works once, a code older than an
 * hour is refused and a resent one works, and a session code replaces the sign-up request and
 * still verifies.
 */
package com.fenrovex.otp;

import static com.fenrovex.session.Users.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.session.Users;

import org.junit.Test;

public class OtpServiceTest {

    /**
     * One shared AccountService comes from the session helper's registry, and every validate call
     * goes through it.
     */
    private final AccountService accounts = get(AccountService.class);

    /**
     * Re-reads the account from the database on every call, so each assertion sees the state that
     * validateOtp or sendOtp saved, not a copy held by the AccountDto.
     */
    private static PhoneNumber phone(AccountDto account) {
        return get(AccountDbService.class).readAccountFromId(account.getId()).get().getPrimaryPhoneNumber();
    }

    private Otp.Result validate(AccountDto account, String value) {
        return accounts.validateOtp(account, new Otp(value)).getOtpResult();
    }

    @Test
    public void theSignUpCodeVerifiesThePhoneOnce() {
        AccountDto account = Users.signUp().getAccount();
        OtpRequest sent = phone(account).getVerificationOtpRequest();
        assertEquals(OtpRequest.State.REQUESTED, sent.getState());
        // The tests enter the stored value as the code, so it must equal what a user would type.
        String code = sent.getEncryptedValue();
        // The code has six digits, and the first digit is never zero.
        assertTrue(code.matches("[1-9][0-9]{5}"));

        assertEquals(Otp.Result.INVALID, validate(account, ""));
        // Picks a wrong code that is sure to differ from the real one: 123456, or 654321 when
        // 123456 happens to be the real code.
        assertEquals(Otp.Result.INVALID, validate(account, code.equals("123456") ? "654321" : "123456"));
        assertFalse(phone(account).getVerified());
        assertEquals(Otp.Result.SUCCESS, validate(account, code));
        assertTrue(phone(account).getVerified());
        assertEquals(OtpRequest.State.VERIFIED, phone(account).getVerificationOtpRequest().getState());
        // Once the code succeeds, the request is VERIFIED and the same code is refused, so a code
        // works only once.
        assertEquals(Otp.Result.INVALID, validate(account, code));
    }

    @Test
    public void aCodeOlderThanAnHourIsRefusedAndANewOneCanBeSent() {
        AccountDto account = Users.signUp().getAccount();
        OtpRequest sent = phone(account).getVerificationOtpRequest();
        // Backdates the request's creation time by 61 minutes through an update keyed by the
        // entity's simple class name. That puts it just past the one-hour limit being tested.
        Users.update("update " + OtpRequestDbObject.class.getSimpleName() + " set createdTimestamp = :t where id = :id",
                "t", System.currentTimeMillis() - 61 * 60000L, "id", sent.getId());
        assertEquals(Otp.Result.INVALID, validate(account, sent.getEncryptedValue()));

        // A resend of type PHONE must create a new request with a new id, and only that new code
        // is used to verify.
        Otp resend = new Otp();
        resend.setType(Otp.Type.PHONE);
        accounts.sendOtp(account, resend);
        OtpRequest fresh = phone(account).getVerificationOtpRequest();
        assertNotEquals(sent.getId(), fresh.getId());
        assertEquals(Otp.Result.SUCCESS, validate(account, fresh.getEncryptedValue()));
    }

    @Test
    public void aSessionCodeIsKeptAndVerifiesThePhone() {
        AccountDto account = Users.signUp().getAccount();
        String signUpRequest = phone(account).getVerificationOtpRequest().getId();
        Session session = new Session();
        // Attaches the stored account to the session so that sendSessionOtp can replace the
        // phone's sign-up request with a new one.
        session.setAccount(get(AccountDbService.class).readAccountFromId(account.getId()).get());
        get(OtpService.class).sendSessionOtp(session);
        OtpRequest sent = phone(account).getVerificationOtpRequest();
        assertNotEquals(signUpRequest, sent.getId());
        assertEquals(Otp.Result.SUCCESS, validate(account, sent.getEncryptedValue()));
    }
}
