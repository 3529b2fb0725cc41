/*
 * Tests the account, credentials and session database services on the real database. Each test
 * makes fresh accounts with random e-mails, phones and name tags, so runs do not collide, then
 * reads them back by phone, e-mail, id, name prefix and session id and deletes or logs them out.
 * Credentials are written as sign-up sends them and read back as stored. Session services are
 * built on a fixed Clock at a chosen instant, so expiry is tested without waiting.
 */
package com.fenrovex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.SessionDao;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.AccountDbServiceLocalClient;
import com.fenrovex.db.service.CredentialsDbService;
import com.fenrovex.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.db.service.SessionDbService;
import com.fenrovex.db.service.SessionDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;

import org.joda.time.DateTime;
import org.junit.Test;

public class AccountDbTest {

    /**
     * The same DAO backs the service and the direct name searches in
     * partialNameSearchMatchesFirstOrLastNamePrefixes.
     */
    private final AccountDao accountDao = new AccountDao();
    private final AccountDbService accounts = new AccountDbServiceLocalClient(accountDao);
    private final CredentialsDbService credentials = new CredentialsDbServiceLocalClient();

    /** A new account as sign-up stores it: unique e-mail, phone and names per run. */
    static Account newAccount(AccountDbService accounts, String first, String last) {
        Account account = new Account();
        account.setEncryptedFirstName(first);
        account.setEncryptedLastName(last);
        // The display name is the first name plus the last name's initial, e.g. "Ann" and "Lee"
        // give "Ann L"; an empty last name would throw here.
        account.setDisplayName(first + " " + last.charAt(0));
        account.setAcceptedTermsAndConditions(true);
        account.setAcceptedTermsAndConditionsVersion("1");
        EmailAddress email = new EmailAddress();
        email.setEncryptedEmailAddress(UUID.randomUUID() + "@mail.example");
        account.setPrimaryEmailAddress(email);
        PhoneNumber phone = new PhoneNumber();
        phone.setEncryptedPhoneNumber("p" + UUID.randomUUID());
        account.setPrimaryPhoneNumber(phone);
        // The id returned by create is set on the object so tests can compare it with later reads.
        account.setId(accounts.create(account));
        return account;
    }

    /**
     * Twelve hex characters from a dashless random UUID, used to make names unique per run.
     */
    private static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    @Test
    public void anAccountWithCredentialsIsFoundByPhoneAndByEmailUntilDeleted() {
        Account account = newAccount(accounts, "Ann" + unique(), "Lee" + unique());
        String email = account.getPrimaryEmailAddress().getEncryptedEmailAddress();
        String phone = account.getPrimaryPhoneNumber().getEncryptedPhoneNumber();
        // as sign-up stores them: sent under the public key, kept under the symmetric key
        String salt = "salt-" + unique();
        String hash = "hash-" + unique();
        CredentialsDto sent = new CredentialsDto();
        sent.setEncryptedSalt(StaticSecurityServiceImpl.encryptWithPublicKey(salt));
        sent.setEncryptedHashedPassword(StaticSecurityServiceImpl.encryptWithPublicKey(hash));
        // The checks below show the round trip: the hash read back decrypts under the symmetric
        // key, while toDto returns the plain salt.
        credentials.createCredentials(account, Credentials.fromDtoObject(sent));

        Credentials byPhone = credentials.readCredentialsFromPrimaryPhoneNumber(phone);
        assertEquals(account.getId(), byPhone.getAccount().getId());
        assertEquals(hash, StaticSecurityServiceImpl.decryptFromSymmetricKey(byPhone.getEncryptedHashedPassword()));
        assertEquals(salt, byPhone.toDto().getEncryptedSalt());
        assertEquals(salt, credentials.readCredentialsFromAccount(account).toDto().getEncryptedSalt());

        assertEquals(account.getId(), accounts.readAccountFromEmailAddress(email).getId());
        assertEquals(account.getId(), accounts.readAccountFromPhoneNumber(phone).getId());
        Account read = accounts.readAccountFromId(account.getId()).get();
        assertEquals(account.getEncryptedFirstName(), read.getEncryptedFirstName());
        assertEquals(email, read.getPrimaryEmailAddress().getEncryptedEmailAddress());
        assertEquals(phone, read.getPrimaryPhoneNumber().getEncryptedPhoneNumber());
        // A new account's balance starts at zero micros.
        assertEquals(0L, accounts.getAccountBalance(account).getAmountAsMicros().longValue());
        // accountsExist matches on either argument alone, with the other left null.
        assertTrue(accounts.accountsExist(email, null));
        assertTrue(accounts.accountsExist(null, phone));
        // A phone in use is unavailable; after delete the account and its credentials are gone and
        // the phone is free again.
        assertFalse(accounts.checkPhoneNumberAvailability(phone));

        accounts.delete(account.getId());
        assertFalse(accounts.readAccountFromId(account.getId()).isPresent());
        assertNull(credentials.readCredentialsFromPrimaryPhoneNumber(phone));
        assertTrue(accounts.checkPhoneNumberAvailability(phone));
    }

    @Test
    public void partialNameSearchMatchesFirstOrLastNamePrefixes() {
        String tag = unique();
        Account ann = newAccount(accounts, "Zq" + tag + "ann", "Smith" + tag);
        Account bob = newAccount(accounts, "Bob" + tag, "Zq" + tag + "jones");
        Account cat = newAccount(accounts, "Cat" + tag, "Brown" + tag);

        // Name search ignores case and matches prefixes: "zQ" plus the tag matches ann's first
        // name and bob's last name, both starting "Zq" plus the tag, and adding "a" narrows it to
        // ann.
        assertEquals(ids(ann, bob), ids(accountDao.getAccount("zQ" + tag)));
        assertEquals(ids(ann), ids(accountDao.getAccount("Zq" + tag + "a")));
        // two words: each is matched against first and last names, results joined
        assertEquals(ids(bob, cat), ids(accountDao.getAccount("Bob" + tag + " Brown" + tag)));
        // A name no account starts with gives an empty result, not null.
        assertTrue(accountDao.getAccount("Nobody" + tag).isEmpty());
    }

    @Test
    public void aSessionReadsBackItsAccountUntilItExpiresOrIsLoggedOut() {
        Account account = newAccount(accounts, "Sam" + unique(), "Ray" + unique());
        DateTime started = DateTime.now();
        Session session = new Session();
        session.setCurrentSessionId(UUID.randomUUID().toString());
        session.setCsrfToken(UUID.randomUUID().toString());
        session.setEncryptedSessionSecret("secret");
        session.setSessionStartedTimestamp(started);
        session.setUpdatedTimestamp(started);
        session.setTaskSwitchSession(false);
        Device device = new Device();
        device.setEncryptedDeviceUuid(UUID.randomUUID().toString());
        device.setLastLoginTimestamp(started.getMillis());
        session.setDevice(device);
        // The session refers to its account by id only; the reads below must still resolve the
        // full account.
        Account idOnly = new Account();
        idOnly.setId(account.getId());
        session.setAccount(idOnly);
        // Written and read at 14 minutes after its timestamps the session is valid, yet the same
        // id read at 15 minutes is refused with 401, so the lifetime ends between the two.
        sessions(started.plusMinutes(14)).createSession(session);

        Session read = sessions(started.plusMinutes(14)).readSession(session.getCurrentSessionId()).get();
        assertEquals(account.getId(), read.getAccount().getId());
        assertEquals(account.getId(), accounts.readAccountFromSessionId(session.getCurrentSessionId()).get().getId());
        assertEquals(account.getId(),
                accounts.readDeviceByUuid(account.getId(), device.getEncryptedDeviceUuid()).getAccount().getId());

        assertUnauthorized(sessions(started.plusMinutes(15)), session.getCurrentSessionId());
        // An unknown session id is refused the same way as an expired one.
        assertUnauthorized(sessions(started), "no-such-" + UUID.randomUUID());

        // Logging out the account ends its session, both for session reads and for finding the
        // account by session id.
        sessions(started).accountLogout(account.getId());
        assertUnauthorized(sessions(started), session.getCurrentSessionId());
        assertFalse(accounts.readAccountFromSessionId(session.getCurrentSessionId()).isPresent());
    }

    /**
     * The fixed clock makes SessionUtils see exactly the given instant, so each call can act at
     * its own moment.
     */
    private static SessionDbService sessions(DateTime now) {
        Clock clock = Clock.fixed(Instant.ofEpochMilli(now.getMillis()), ZoneOffset.UTC);
        return new SessionDbServiceLocalClient(new SessionDao(new SessionUtils(clock)));
    }

    /**
     * Passes only when readSession throws WebApplicationException with status 401; a normal return
     * fails.
     */
    private static void assertUnauthorized(SessionDbService sessions, String sessionId) {
        try {
            sessions.readSession(sessionId);
            fail("expected 401 for " + sessionId);
        } catch (WebApplicationException e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }

    private static Set<String> ids(Account... accounts) {
        return ids(Arrays.asList(accounts));
    }

    /**
     * Ids are compared as sets, so the order search results come back in does not matter.
     */
    private static Set<String> ids(Collection<Account> accounts) {
        return accounts.stream().map(Account::getId).collect(Collectors.toSet());
    }
}
