package com.fenrovex.session;

import static com.fenrovex.session.Users.assertStatus;
import static com.fenrovex.session.Users.get;
import static com.fenrovex.session.Users.login;
import static com.fenrovex.session.Users.proof;
import static com.fenrovex.session.Users.pub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.fenrovex.api.RestServer;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.session.service.SessionService;

import java.util.UUID;

import org.junit.Test;

public class SessionServiceTest {

    private final SessionService sessions = get(SessionService.class);

    @Test
    public void signUpThenSignInOnlyWithTheRightPasswordProof() {
        String phone = RestServer.newPhone();
        String hash = "hash-" + UUID.randomUUID();
        PrincipalEntity user = Users.signUp(phone, hash);

        assertFalse(sessions.isPhoneNumberAvailable(phone));
        assertEquals("salt-" + phone, sessions.getCredentialSalt(phone));
        assertStatus(400, () -> sessions.createAccount(login(phone, pub("other"))));

        Session session = sessions.login(login(phone, proof(hash)));
        assertEquals(user.getAccount().getId(), session.getAccountDto().getId());
        assertNotEquals(user.getSession().getSessionId(), session.getSessionId());

        assertStatus(401, () -> sessions.login(login(phone, proof("hash-wrong"))));
        assertStatus(401, () -> sessions.login(login(RestServer.newPhone(), proof(hash))));
    }

    @Test
    public void changingThePasswordNeedsTheCurrentOneAndReplacesIt() {
        String phone = RestServer.newPhone();
        String hash = "hash-" + UUID.randomUUID();
        PrincipalEntity user = Users.signUp(phone, hash);
        String newHash = "hash-" + UUID.randomUUID();
        ChangePasswordDto change = new ChangePasswordDto();
        change.setEncryptedNewPasswordHash(pub(newHash));
        change.setEncryptedNewPasswordHashSalt(pub("new-salt"));

        change.setCurrentPasswordHash(pub(proof("hash-wrong")));
        assertStatus(401, () -> sessions.changePassword(user, change));

        change.setCurrentPasswordHash(pub(proof(hash)));
        sessions.changePassword(user, change);
        assertEquals("new-salt", sessions.getCredentialSalt(phone));
        assertStatus(401, () -> sessions.login(login(phone, proof(hash))));
        sessions.login(login(phone, proof(newHash)));
    }

    @Test
    public void aSessionIsRefreshedAfterFiveMinutesAndRefusedAfterFifteen() {
        String sessionId = Users.signUp().getSession().getSessionId();
        age(sessionId, 6);
        String refreshed = sessions.refreshSessionIfNeeded(sessionId).getSessionId();
        assertNotEquals(sessionId, refreshed);
        Users.principal(refreshed);

        age(refreshed, 16);
        assertStatus(401, () -> sessions.getSession(refreshed));
    }

    /** Moves the start of a session {@code minutes} into the past. */
    private static void age(String sessionId, int minutes) {
        Users.update("update " + SessionDbObject.class.getSimpleName()
                + " set sessionStartedTimestamp = :t where currentSessionId = :id",
                "t", System.currentTimeMillis() - minutes * 60000L, "id", sessionId);
    }

    @Test
    public void aPasswordIsResetOnlyWithTheLatestTextedCode() {
        String phone = RestServer.newPhone();
        Users.signUp(phone, "hash-old");
        String newHash = "hash-" + UUID.randomUUID();
        ResetPasswordRequest reset = new ResetPasswordRequest();
        reset.setEncryptedPrimaryPhoneNumber(pub(phone));
        reset.setNewCredentials(login(phone, pub(newHash)).getCredentials());
        reset.getNewCredentials().setEncryptedSalt(pub("new-salt"));

        sessions.resetPasswordRequest(phone);
        String code = textedCode(phone);
        reset.setOtpRequest(new Otp(code.equals("123456") ? "654321" : "123456"));
        assertStatus(400, () -> sessions.resetPassword(reset));
        reset.setOtpRequest(new Otp(code));
        assertStatus(400, () -> sessions.resetPassword(reset));

        sessions.resetPasswordRequest(phone);
        reset.setOtpRequest(new Otp(textedCode(phone)));
        sessions.resetPassword(reset);
        assertEquals("new-salt", sessions.getCredentialSalt(phone));
        sessions.login(login(phone, proof(newHash)));
        assertStatus(400, () -> sessions.resetPassword(reset));
    }

    private static String textedCode(String phone) {
        return new CredentialsDbServiceLocalClient().readCredentialsFromPrimaryPhoneNumber(phone)
                .getResetPasswordOtpRequest().getEncryptedValue();
    }
}
