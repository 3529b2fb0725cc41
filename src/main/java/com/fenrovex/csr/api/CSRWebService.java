/*
 * A JAX-RS resource under /csr whose endpoints all carry @NoAuth and @NoRequestValidation and keep
 * no per-request state, so each call builds whatever it needs itself. The hello and message
 * endpoints return fixed or echoed JSON assembled by string concatenation. The two authentication
 * endpoints differ only in where the password comes from, and both hand off to getAuth. getAuth
 * builds its own service graph for each call, then checks in order: account by email, status,
 * phone, and a salted HMAC of the password. Each of these checks returns false when it fails, and
 * the account's attempt counter is updated on most outcomes.
 */
package com.fenrovex.csr.api;

import com.fenrovex.auth.NoAuth;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.CredentialsDao;
import com.fenrovex.csr.security.db.dao.LoginAuditDao;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.service.CredentialsDbService;
import com.fenrovex.csr.security.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Session;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.utils.HmacSignature;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Clock;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/csr")
@Api(value = "/csr")
public class CSRWebService {

    /**
     * The only field; it is static, so nothing else is shared between requests.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CSRWebService.class);

    /**
     * The GET and POST variants return the same body for the same path segment.
     */
    @NoAuth
    @NoRequestValidation
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/hello/{input}")
    public String sayGetHello(@PathParam("input") String input) {

        LOGGER.debug("in sayGetHello with " + input);

        // JSONObject.escape backslash-escapes quotes and control characters, so the input stays
        // inside the body string; for example, input a"b yields "hello a\"b".
        String jsonString= "{\"contents\": {\"body\": \"hello " + JSONObject.escape(input) + "\"}}";

        return jsonString;
    }

    @NoAuth
    @NoRequestValidation
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/hello/{input}")
    public String sayPostHello(@PathParam("input") String input) {

       LOGGER.debug("in sayPostHello with " + input);

       String jsonString= "{\"contents\": {\"body\": \"hello " + JSONObject.escape(input) + "\"}}";

       return jsonString;
    }

    /**
     * Returns a constant payload and ignores any request body; the GET variant below returns the
     * same text.
     */
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/msg")
    public String postMessage() {

       LOGGER.debug("in postMessage");

       String jsonString= "{\"contents\": {\"body\": \"hello world\"}}";

       return jsonString;
    }

    @NoAuth
    @NoRequestValidation
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/msg")
    public String getMessage() {

       LOGGER.debug("in getMessage");

       String jsonString= "{\"contents\": {\"body\": \"hello world\"}}";

       return jsonString;
    }

    /**
     * Changes the given DTO in place and returns that same instance. A null DTO, or one with a
     * null or empty salt, is returned untouched; otherwise the salt is replaced by the output of
     * reEncryptFromPubToSymmetric.
     */
    private CredentialsDto reEncryptCredentials(CredentialsDto creds)
    {
        if (creds != null && !Strings.isNullOrEmpty(creds.getEncryptedSalt()))
        {
            creds.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
        }

        return creds;
    }

    /**
     * Reads the password from the "pass" request header; the POST variant below reads it from a
     * form field instead. The Boolean from getAuth becomes the response body.
     */
    @NoAuth
    @NoRequestValidation
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/getAuthentication/{email}/{phone}")
    public Boolean getAuthentication(@PathParam("email") String email,
                                    @PathParam("phone") String phone,
                                    @HeaderParam("pass") String pass)
    {
       LOGGER.debug("in getAuthentication with " + email);
       LOGGER.debug("in getAuthentication with " + phone);
       System.out.println("in getAuthentication with " + email);
       System.out.println("in getAuthentication with " + phone);

       return getAuth(email, phone, pass);
    }

    @NoAuth
    @NoRequestValidation
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/postAuthentication/{email}/{phone}")
    public Boolean postAuthentication(@PathParam("email") String email,
                                   @PathParam("phone") String phone,
                                   @FormParam("pass") String pass)
    {
       LOGGER.debug("in getAuthentication with " + email);
       LOGGER.debug("in getAuthentication with " + phone);
       System.out.println("in getAuthentication with " + email);
       System.out.println("in getAuthentication with " + phone);

       return getAuth(email, phone, pass);
    }

    /**
     * Returns true only when the account exists, has status ACTIVE, the phone segment matches, and
     * authUtil.auth accepts the hash. Exceptions raised inside the try block are caught and turned
     * into false plus an extra failed attempt, but steps before the try are outside that handler.
     */
    private boolean getAuth(String email, String phone, String pass)
    {
       boolean authenticated=false;

       // One UTC clock is passed to both the checkin service and the session utilities, so they
       // read the same time source.
       Clock clock = Clock.systemUTC();

       CheckinService cs = new CheckinServiceImpl(clock);
       AuthUtil authUtil = new AuthUtil(cs);

       SessionUtils sessionUtils = new SessionUtils(clock);
       SessionDao sessionDao = new SessionDao(sessionUtils);
       SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);

       // If construction fails, the error is logged and ns stays null, and the session service is
       // built with that null.
       NotificationService ns = null;
       try {
           ns = new NotificationServiceImpl();
       } catch (NotificationServiceException e) {
           LOGGER.error("problem instantiating notification service: " + e.getMessage());
       }
       OtpService otpService = new OtpServiceImpl(null,null);

       SessionServiceImpl ssi = new SessionServiceImpl(clock, sdbs, cs, otpService, ns, authUtil);

       Account account = new AccountDao().readAccountFromEmailAddress(email);
       // A second DAO instance, used for the attempt-counter updates on the early-failure and
       // exception paths.
       AccountDao accoutDao = new AccountDao();

       // An account with a missing status, or a status whose string form is null, counts as a
       // failed attempt just like an unknown email.
       if (account == null ||
        account.getStatus() == null ||
        account.getStatus().toString() == null)
       {
           accoutDao.incrementAttemptsOrLockAccount(account);

           return false;
       }

       // The session is fetched before the status check; its encrypted secret is copied into the
       // Login below.
       Session session = ssi.getSession(account);

       LoginAuditDao lad = new LoginAuditDao();

       // The audit row is written before the ACTIVE check, so inactive accounts are also recorded
       // as login attempts.
       lad.insertAudit(account.getPrimaryEmailAddress().getEncryptedEmailAddress(),
               account.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), "login");

       // Only the exact string form "ACTIVE" continues. This return does not touch the attempt
       // counter.
       if (!account.getStatus().toString().equals("ACTIVE"))
       {
           return false;
       }


       String secret = session.getEncryptedSessionSecret();

       Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);

       Login login = new Login();
       login.setCredentials(creds.toDto());
       login.setCredentials(reEncryptCredentials(login.getCredentials()));
       login.setAccount(account.toDto());
       login.setSessionSecret(secret);

       // An exact string comparison: the phone path segment must equal the value stored by
       // getEncryptedPhoneNumber, not a plain number.
       String knownPhone = login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
       if (!knownPhone.equals(phone))
       {
           return false;
       }

       String loginSalt = creds.getEncryptedSalt();

       String plainTextPassword = pass;
       // The salt's bytes, taken in the platform default charset, key an HMAC over the supplied
       // password. The algorithm comes from SessionServiceImpl.getHashAlgorithm().
       String hashedPassword = HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(), SessionServiceImpl.getHashAlgorithm());

       try {
            LOGGER.warn("validating credentials...");

            // An IllegalArgumentException thrown here is caught below, which yields false and one
            // more failed attempt.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()),
            "Must provide an authentication value.");

            CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
            // Credentials are read again, this time by phone, and are independent of those read by
            // account above.
            Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(knownPhone);

            if (knownCredentials == null)
            {
                LOGGER.debug("knownCreds are null");
                // The fixed arguments are passed through unchanged. The 401 exception is caught by
                // the handler below, so the caller receives false rather than a 401 status.
                cs.generateListOfValidStrings("lk123019u3oih4", "dummy");
                throw new WebApplicationException(Response.Status.UNAUTHORIZED);
            }

            // The salt is taken from the re-read credentials, while hashedPassword was computed
            // with the salt from creds; authUtil.auth receives both.
            loginSalt = knownCredentials.getEncryptedSalt();

            authenticated = authUtil.auth(hashedPassword, knownCredentials, loginSalt);

            AccountDao accountDao = new AccountDao();

            // On this path the counter is updated exactly once, either reset on success or
            // incremented on failure.
            if (authenticated)
            {
                accountDao.resetOrUnLockAccount(account);
            }
            else
            {
                accountDao.incrementAttemptsOrLockAccount(account);
            }

            LOGGER.warn("credentials are valid!!");

        } catch (Exception e)
        {
            e.printStackTrace();
            LOGGER.warn("not authorized");

            // Any exception from the try block counts as one failed attempt.
            accoutDao.incrementAttemptsOrLockAccount(account);

            return false;
        }

        LOGGER.debug("authentication="+authenticated);
        LOGGER.info("authentication="+authenticated);

        System.out.println("authentication="+authenticated);

        return authenticated;
    }

    /**
     * The path segment is URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b". The
     * decoded value is only logged, and the response body is an empty string.
     */
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/postInstrumentsById/{input}")
    public String postInstrumentsById(@PathParam("input") String input) {

        LOGGER.debug("in postInstruments with " + input);

        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice.
            input = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        LOGGER.debug("in postInstruments with decoded " + input);

        LOGGER.debug("calling postInstrumentsById");

        String jsonString = "";

        LOGGER.info("returning " + jsonString);

        return jsonString;
    }

    /**
     * Decodes its input in the same way as postInstrumentsById but does not log the decoded value;
     * it also returns an empty string.
     */
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/postHouseholdsById/{input}")
    public String postHouseholdsById(@PathParam("input") String input) {

        LOGGER.debug("in postHouseholds with " + input);

        try {
            input = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String jsonString = "";

        LOGGER.info("returning " + jsonString);

        return jsonString;
    }


    /**
     * Reports only how many accounts dao.getAccount returns for the input, under a single key; two
     * matches give {"in getAccountInfo":2}. A null list yields a null response body.
     */
    @NoAuth
    @NoRequestValidation
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/getAccount/{input}")
    public JSONObject getAccountInfo(@PathParam("input") String input) {


        LOGGER.debug("in getAccountInfo with " + input);

        AccountDao dao = new AccountDao();

        List<Account> accounts = dao.getAccount(input);

        if (accounts == null)
        {
            System.out.println("got null returned");
            return null;
        }

        System.out.println("got response:" + accounts.size());

        JSONObject result = new JSONObject();
        result.put("in getAccountInfo", accounts.size());


        return result;
    }

    @POST @NoAuth @NoRequestValidation
    @Path(value = "/postInfo/name/{name}")
    public AccountDto postInfoByName(@PathParam("name") String name){

        AccountDto accountDto = null;

        return accountDto;
    }
}
