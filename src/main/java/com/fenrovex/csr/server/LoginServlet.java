/*
 * Handles a login form: reads the email, phone and password, checks them against the stored
 * account and credential records, and redirects to hello.html on success or to login.html
 * otherwise. doGet hands every request to doPost, and doPost calls authenticate. authenticate
 * builds its session, check-in and notification collaborators anew on each call. It looks up the
 * account by email, compares the submitted phone with the stored one, then hashes the password
 * with the stored salt and passes it to AuthUtil.auth. Once the phone matches, the credential
 * check resets the account's attempt counter on success and increments it on failure.
 */
package com.fenrovex.csr.server;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.CredentialsDao;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.service.CredentialsDbService;
import com.fenrovex.csr.security.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Session;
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
import com.fenrovex.csr.server.impl.AccountInfoServiceImpl;
import com.fenrovex.utils.HmacSignature;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.Clock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginServlet extends HttpServlet {

	private static final Logger log = LoggerFactory.getLogger(LoginServlet.class);

	private static final long serialVersionUID = 1L;

	/**
	 * GET requests take the same path as POST, so the form works with either method.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info("in doGet");
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		log.info("in doPost");
		
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		//get all the variables from various forms:
		String email = request.getParameter("email");
		String phone = request.getParameter("phone");
		String pass = request.getParameter("password");

		//clean up phone:
		phone = phone.replaceAll("[^A-Za-z0-9]", "");

		//store by session ID:
		HttpSession session = request.getSession(false); //must not create a new session
		if (session != null) {
			session.setAttribute("name", email);
		}
		
		// authenticate reports every failure, including exceptions inside its credential check, as
		// false rather than throwing.
		boolean authenticated = authenticate(email, phone, pass);
		
		if (authenticated) {
			System.out.println("redirecting to CSR");
			try {
				// The same fixed search value is placed on the helper, on the request and, when a
				// session exists, on the session.
				AccountInfoServiceImpl gsi = new AccountInfoServiceImpl();
				gsi.setPartial("pat doe");
				request.setAttribute("input", "pat doe");
				if (session != null) {
					session.setAttribute("input", "pat doe");
				}
				
				request.setAttribute("name", email);
				// encodeRedirectURL can append the session ID when cookies are not in use, so the
				// redirect keeps the session.
				response.sendRedirect(response.encodeRedirectURL("hello.html"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			out.print("<p style=\"color:red\">Sorry email, phone, or password error</p>");
			response.sendRedirect(response.encodeRedirectURL("login.html"));
		}

		out.close();
	}
	
	
	private boolean authenticate(final String email, final String phone, final String pwd) {
		
		//convert creds to login object:
		Clock clock = Clock.systemUTC();
		CheckinService cs = new CheckinServiceImpl(clock);
		AuthUtil authUtil = new AuthUtil(cs);
		SessionUtils sessionUtils = new SessionUtils(clock);
		SessionDao sessionDao = new SessionDao(sessionUtils);
		SessionDbService sdbs = new SessionDbServiceLocalClient(sessionDao);
		NotificationService ns = null;
		try {
			ns = new NotificationServiceImpl();
		} catch (NotificationServiceException e1) {
			log.error("problem instantiating notification service: " + e1.getMessage());
		}
		
		OtpService otpService = new OtpServiceImpl(null, null);
		SessionServiceImpl ss = new SessionServiceImpl(clock, sdbs, cs, otpService, ns, authUtil);
		
		// A missing or non-ACTIVE account fails here without touching the attempt counter.
		Account account = new AccountDao().readAccountFromEmailAddress(email);
		if (account == null) return false;
		if (!Account.Status.ACTIVE.equals(account.getStatus())) return false;
		
		// The session is fetched for the account before credentials are read; its encrypted secret
		// is stored on the Login object.
		Session session = ss.getSession(account);
		String secret = session.getEncryptedSessionSecret();
		Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);
		Login login = new Login();
		login.setCredentials(creds.toDto());
		// The DTO's salt is replaced by its re-encrypted form; a null DTO or empty salt passes
		// through unchanged.
		login.setCredentials(reEncryptCredentials(login.getCredentials()));
		login.setAccount(account.toDto());
		login.setSessionSecret(secret);

		//Get phone from db:
		String knownPhone = login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
		
		if (!knownPhone.equals(phone)) return false;
		
		String loginSalt = creds.getEncryptedSalt();
		String plainTextPassword = pwd;
		// The signature key is the salt from the credentials record itself, not the re-encrypted
		// salt held in the DTO.
		String hashedPassword =
			    HmacSignature.generateSignature(plainTextPassword,
			        loginSalt.getBytes(),
			        SessionServiceImpl.getHashAlgorithm());
		boolean authenticated = false;
		try {
			log.warn("validating credentials...");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()),
					"Must provide an authentication value.");
		    
			CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
			// Credentials are read a second time, this time keyed by the stored phone number
			// rather than the account.
			Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(knownPhone);
			
			if (knownCredentials == null) {
				log.debug("knownCreds are null");
				// In case we got a bogus MSISDN, do some work so that
			    // the server might respond with about the same timing as
			    // with a legitimate MSISDN.
			    cs.generateListOfValidStrings("lk123019u3oih4", "dummy");
			    // This exception is caught below, so a missing credentials record ends as false
			    // plus an attempt increment.
			    throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			//use the salt stored with the known credentials:
			loginSalt = knownCredentials.getEncryptedSalt();
			// auth receives the hash computed with the first salt together with the known
			// credentials and their own salt.
			authenticated = authUtil.auth(
				hashedPassword, knownCredentials, loginSalt);
			if (authenticated) {
				new AccountDao().resetOrUnLockAccount(account);
				log.warn("credentials are valid!!");
			} else {
				new AccountDao().incrementAttemptsOrLockAccount(account);
			}
			return authenticated;
					
		} catch (Exception e) {
			e.printStackTrace();
			new AccountDao().incrementAttemptsOrLockAccount(account);
			return false;
		}
		
		
	}

	/**
	 * Changes the given DTO in place and returns that same object.
	 */
	private CredentialsDto reEncryptCredentials(final CredentialsDto creds) {
		if ((creds != null) &&
			!Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
			creds.setEncryptedSalt(
				StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
		}

		return creds;
	}

}
