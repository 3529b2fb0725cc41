package com.fenrovex.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenrovex.DotComApplication;
import com.fenrovex.api.RestServer;
import com.fenrovex.db.dao.exceptions.DotComExceptionMapper;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.HmacSignature;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Test helper: the injector as DotComApplication builds it, and users who sign up and sign in as
 * the app does (values for the server encrypted to its public key, the password proved by an HMAC
 * over the current checkpoint, keyed by the session secret).
 */
public final class Users {

    public static final Injector INJECTOR;
    public static final String SECRET = "session-secret";

    static {
        EnvironmentHelper.init(Environment.LOCAL);
        INJECTOR = DotComApplication.createInjector(Environment.LOCAL, false);
    }

    public static <T> T get(Class<T> type) {
        return INJECTOR.getInstance(type);
    }

    public static String pub(String plain) {
        return StaticSecurityServiceImpl.encryptWithPublicKey(plain);
    }

    public static Login login(String phone, String hashedPassword) {
        AccountDto account = new AccountDto();
        account.setPrimaryPhoneNumber(new PhoneNumberDto());
        account.getPrimaryPhoneNumber().setEncryptedPhoneNumber(phone);
        account.setOtherEncryptedEmailAddresses(new ArrayList<>());
        account.setAcceptedTermsAndConditions(true);
        account.setTermsAndConditionsVersion("1");
        Login login = new Login();
        login.setAccount(account);
        login.setCredentials(new CredentialsDto());
        login.getCredentials().setEncryptedHashedPassword(hashedPassword);
        login.setDevice(new DeviceIdentifier());
        login.getDevice().setEncryptedDeviceUuid(UUID.randomUUID().toString());
        login.setSessionSecret(SECRET);
        return login;
    }

    /** Signs up a user whose stored password hash is {@code passwordHash}; returns its principal. */
    public static PrincipalEntity signUp(String phone, String passwordHash) {
        Login login = login(phone, pub(passwordHash));
        login.getCredentials().setEncryptedSalt(pub("salt-" + phone));
        login.getAccount().setEncryptedEmailAddress(UUID.randomUUID() + "@example.com");
        login.getAccount().setEncryptedFirstName("Ann");
        login.getAccount().setEncryptedLastName("Lee");
        return principal(get(SessionService.class).createAccount(login).getSessionId());
    }

    public static PrincipalEntity signUp() {
        return signUp(RestServer.newPhone(), "hash-" + UUID.randomUUID());
    }

    public static String proof(String passwordHash) {
        String checkpoint = get(SessionService.class).getCheckinString();
        return HmacSignature.generateSignature(checkpoint + passwordHash, SECRET.getBytes(),
                SessionServiceImpl.getHashAlgorithm());
    }

    /** The principal that the auth filter (DotComAuthenticator) builds for a session id. */
    public static PrincipalEntity principal(String sessionId) {
        return new PrincipalEntity(get(SessionService.class).getSession(sessionId));
    }

    /** Asserts that {@code call} fails with the HTTP status that the server's exception mapper gives. */
    public static void assertStatus(int status, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            assertEquals(status, get(DotComExceptionMapper.class).toResponse(e).getStatus());
            return;
        }
        fail("expected HTTP " + status);
    }

    /** The query with its named parameters bound, given as name, value, name, value, …. */
    public static org.hibernate.Query bind(final org.hibernate.Query query, final Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.setParameter((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return query;
    }

    /** Runs a parameterised HQL update, to give a stored row a state that only time brings. */
    public static void update(final String hql, final Object... namesAndValues) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) {
                return bind(session.createQuery(hql), namesAndValues).executeUpdate();
            }
        }.execute(Integer.class);
    }
}
