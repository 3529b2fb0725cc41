/*
 * Tests the CSR security DAOs directly against the database, without the server, using reps made
 * by CSRServerJobsTest's sign-up helper. Each step re-reads the account by email, so assertions
 * see what the DAO stored rather than an old copy. The deleted-account checks pass the copy read
 * before deletion. The session, OTP, keystore cipher and login-audit checks each build their own
 * DAO or service and round-trip one value through it.
 */
package com.fenrovex.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenrovex.api.RestServer;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.LoginAuditDao;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.domain.LoginAuditDbObject;
import com.fenrovex.csr.security.domain.common.LoginAudit;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.Session;
import com.fenrovex.session.service.impl.SessionUtils;

import java.time.Clock;

import org.junit.Test;

public class CsrSecurityDaoTest {

    private final AccountDao accounts = new AccountDao();

    /**
     * Reads a new copy each time, so each assertion below sees the state after the DAO's last
     * write.
     */
    private Account read(final String email) {
        return accounts.readAccountFromEmailAddress(email);
    }

    @Test
    public void failedAttemptsLockOnTheFifthAndResetUnlocks() throws Exception {
        final String email = CSRServerJobsTest.signUpRep("pw")[0];
        // Attempts one to four only count up, and the account stays ACTIVE.
        for (int i = 1; i <= 4; i++) {
            accounts.incrementAttemptsOrLockAccount(read(email));
            assertEquals(i, read(email).getLoginAttempts());
            assertEquals(Account.Status.ACTIVE, read(email).getStatus());
        }
        // The fifth attempt both counts and locks.
        accounts.incrementAttemptsOrLockAccount(read(email));
        assertEquals(5, read(email).getLoginAttempts());
        assertEquals(Account.Status.LOCKED, read(email).getStatus());

        // A single reset zeroes the count and unlocks.
        accounts.resetOrUnLockAccount(read(email));
        assertEquals(0, read(email).getLoginAttempts());
        assertEquals(Account.Status.ACTIVE, read(email).getStatus());

        final Account deleted = read(email);
        // The object still holds the deleted id, and both DAO calls below look it up and throw
        // EntityDoesNotExistException instead of acting on it.
        accounts.deleteAccount(deleted.getId());
        try {
            accounts.incrementAttemptsOrLockAccount(deleted);
            fail("a deleted account has no attempts to count");
        } catch (EntityDoesNotExistException expected) {
        }
        try {
            accounts.resetOrUnLockAccount(deleted);
            fail("a deleted account can't be unlocked");
        } catch (EntityDoesNotExistException expected) {
        }
    }

    @Test
    public void aSessionUpdateKeepsWhatTheRequestLacks() throws Exception {
        final Account rep = read(CSRServerJobsTest.signUpRep("pw")[0]);
        final SessionDao sessions = new SessionDao(new SessionUtils(Clock.systemUTC()));
        // The session made at sign-up is read, changed and written back: task switch and device
        // are cleared, and the CSRF token is replaced.
        final Session stored = sessions.getSession(rep);
        final Boolean taskSwitch = stored.getTaskSwitchSession();
        stored.setTaskSwitchSession(null);
        stored.setDevice(null);
        stored.setCsrfToken("new-token");
        sessions.updateSession(rep, stored);
        // the first update took the device off; the stored session now has none either
        sessions.updateSession(rep, stored);
        // The new token is stored, while the task-switch flag, sent as null, keeps its earlier
        // value.
        assertEquals("new-token", sessions.getSession(rep).getCsrfToken());
        assertEquals(taskSwitch, sessions.getSession(rep).getTaskSwitchSession());
    }

    @Test
    public void aPhoneCodeIsTextedToThePhone() throws Exception {
        final String[] rep = CSRServerJobsTest.signUpRep("pw");
        // The code sent is recorded by RestServer under the phone number and read back here; it
        // must equal the request's encrypted value.
        final OtpRequest sent = new OtpServiceImpl(null, null).sendOtpToPhone(read(rep[0]).getId());
        assertEquals(OtpRequest.DestinationType.SMS, sent.getDestinationType());
        assertEquals(sent.getEncryptedValue(), RestServer.lastOtp(rep[1]));
    }

    @Test
    public void theKeystoreCipherReadsWhatItWrote() throws Exception {
        // Encrypting and then decrypting with the keystore's keys must give back the same text.
        final RSACipher cipher = new RSACipher();
        assertEquals("John has a long mustache.", cipher.decryptFromKeystore(cipher.encryptFromKeystore("John has a long mustache.")));
    }

    @Test
    public void loginAuditStoresEachAttemptAndRefusesOneWithAnId() throws Exception {
        // Inserting by email, phone and action returns the new row's id, which is read back in its
        // own transaction.
        final String id = new LoginAuditDao().insertAudit("a@example.com", "5550001111", "login");
        final LoginAuditDbObject row = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(final org.hibernate.Session session) {
                return session.get(LoginAuditDbObject.class, id);
            }
        }.execute(LoginAuditDbObject.class);
        assertEquals("a@example.com", row.getPrimaryEmailAddress());
        assertEquals("5550001111", row.getPrimaryPhoneNumber());
        assertEquals("login", row.getAction());

        // An audit that already has an id is refused with IllegalArgumentException, since only new
        // audits may be inserted.
        final LoginAudit stored = new LoginAudit();
        stored.setId(id);
        try {
            new LoginAuditDao().insertAudit(stored);
            fail("an audit with an id is not new");
        } catch (IllegalArgumentException expected) {
        }
    }
}
