/*
 * Serves account, household and instrument lookups and login checks for the CSR client. Each
 * lookup method validates a name with FieldVerifier, URL-encodes it, and passes it to getData.
 * getData POSTs to a named service path on a local HTTPS server and joins the response body lines;
 * an empty result is returned as "nothing". getAuthorization runs the same local credential check
 * as LoginServlet.authenticate and also writes a login audit record. doAuthentication instead
 * sends the email, phone and password to a remote postAuthentication endpoint and reads the reply
 * as a boolean.
 */
package com.fenrovex.csr.server.impl;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.client.AccountInfoService;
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
import com.fenrovex.csr.shared.FieldVerifier;
import com.fenrovex.utils.HmacSignature;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server side implementation of the RPC service.
 */
public class AccountInfoServiceImpl
       extends HttpServlet
			 implements AccountInfoService {

	private static final Logger log = LoggerFactory.getLogger(AccountInfoServiceImpl.class);
	
	/**
	 * Set through setPartial and read by getPartial and by doAuthentication's log line; getData's
	 * parameter of the same name shadows it.
	 */
	private String partial;
	
	/**
	 * Holds the latest lookup result; each lookup method resets it to empty first, so a failed
	 * call returns "nothing".
	 */
	private String output;	

	/**
	 * Only logs the request's "input" attribute and writes no response body.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info("in doGet");
		String input = (String) request.getAttribute("input");
		log.info("got input=" + input);
	}
	
	public String getAccountInfo(String input) throws IllegalArgumentException {
		log.info("in getAllAccounts");
		// Cleared before the call so that an exception further on leaves it empty, and the method
		// returns "nothing".
		output = "";

		try {
			// This exception is thrown inside the try and caught below, so the caller gets
			// "nothing" rather than the exception.
			if (!FieldVerifier.isValidName(input)) {
				throw new IllegalArgumentException(
						"Name must be at least 3 characters long");
			}

			// URLEncoder turns a space into "+", so "pat doe" becomes "pat+doe" and fits into one
			// path segment of the service URL.
			input = URLEncoder.encode(input, "UTF-8");
			output = getData("postAccountById", input);

			input = escapeHtml(input);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty body, a 501 reply or a caught exception all come out as the literal string
		// "nothing".
		if (output.isEmpty())
			return "nothing";
		else
			return output;
		
	}
	
	/* (non-Javadoc)
	 * @see com.fenrovex.csr.client.AccountInfoService#getAllAccounts(java.lang.String)
	 */
	@Override
	public String getAllAccounts(String input) throws IllegalArgumentException {
		// Same flow as getAccountInfo, but against the postAccount service.
		log.info("in getAllAccounts");
		output = "";

		try {
			// Verify that the input is valid.
			if (!FieldVerifier.isValidName(input)) {
				// If the input is not valid, throw an IllegalArgumentException
				// back to
				// the client.
				throw new IllegalArgumentException(
						"Name must be at least 3 characters long");
			}

			input = URLEncoder.encode(input, "UTF-8");
			output = getData("postAccount", input);

			input = escapeHtml(input);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (output.isEmpty())
			return "nothing";
		else
			return output;
	}

	/**
	 * Same flow as getAccountInfo, but against the postHouseholdsById service.
	 */
	public String getAllHouseholds(String input) throws IllegalArgumentException {
		log.info("in getAllHouseholds");
		output = "";

		try {
			if (!FieldVerifier.isValidName(input)) {
				throw new IllegalArgumentException(
						"Name must be at least 3 characters long");
			}
			input = URLEncoder.encode(input, "UTF-8");
			output = getData("postHouseholdsById", input);

			input = escapeHtml(input);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (output.isEmpty())
			return "nothing";
		else
			return output;

	}	
	
	/**
	 * Same flow as getAccountInfo, but against the postInstrumentsById service.
	 */
	public String getAllInstruments(String input) throws IllegalArgumentException {
		log.info("in postInstrumentsById");
		output = "";

		try {

			if (!FieldVerifier.isValidName(input)) {
				throw new IllegalArgumentException(
						"Name must be at least 3 characters long");
			}
			input = URLEncoder.encode(input, "UTF-8");
			output = getData("postInstrumentsById", input);

			input = escapeHtml(input);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (output.isEmpty())
			return "nothing";
		else
			return output;

	}	
		
	/**
	 * Changes the given DTO in place, replacing a non-empty salt with its re-encrypted form; a
	 * null DTO or empty salt is returned untouched.
	 */
	private CredentialsDto reEncryptCredentials(final CredentialsDto creds) {
		if ((creds != null) && !Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
			creds.setEncryptedSalt(StaticSecurityServiceImpl
					.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
		}

		return creds;
	}
	
	
	/**
	 * Check if the account exists and has a status
	 * 
	 * @param email the account's email address
	 * @return boolean
	 * 
	 */
	public boolean isAccountOK(final String email) {

		// The account counts as OK when it exists and has a status; ACTIVE is not required here.
		Account account = new AccountDao().readAccountFromEmailAddress(email);

		//check if the account was found
		if (account == null || account.getStatus() == null || account.getStatus().toString() == null) {
			AccountDao accoutDao = new AccountDao();
			// The attempt counter is updated for the failed lookup, with account passed even when
			// it is null.
			accoutDao.incrementAttemptsOrLockAccount(account);
			return false;
		}

		return true;

	}	
	
	/**
	 * check if the status of the account is active
	 * 
	 * @param email the account's email address
	 * @return true or false
	 * 
	 */
	public boolean isAccountStatusOK(final String email) {
		// Returns true only when the status's string form is exactly "ACTIVE"; a missing account
		// gives false, and a present account must have a non-null status.
		Account account = new AccountDao().readAccountFromEmailAddress(email);
		if (account == null || !account.getStatus().toString().equals("ACTIVE")) {
			return false;
		}
		return true;

	}	
	
	
	/** 
	 * check if the user account provided a principal, password etc is valid
	 * 
	 * @param email the account's email address
	 * @param phone the account's phone number
	 * @param pass the password
	 * @return true or false
	 * 
	 */
	public boolean getAuthorization(final String email, final String phone, final String pass) 	{
		
		
		boolean authenticated = false;
		
		//Convert creds to login object:
		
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
		SessionServiceImpl ssi = new SessionServiceImpl(clock, sdbs, cs, otpService, ns, authUtil);

		// A missing account or status increments the attempt counter, unlike the later ACTIVE and
		// phone checks, which return false without counting.
		Account account = new AccountDao().readAccountFromEmailAddress(email);
		AccountDao accoutDao = new AccountDao();

		//check if the account was found
		if (account == null || account.getStatus() == null || account.getStatus().toString() == null) {
			accoutDao.incrementAttemptsOrLockAccount(account);
			return false;
		}

		// The session is obtained and the audit row is written before the ACTIVE check, so
		// inactive accounts are audited as well.
		Session session = ssi.getSession(account);

		// The audit stores the encrypted email and phone exactly as the account holds them, tagged
		// "login".
		new LoginAuditDao().insertAudit(account.getPrimaryEmailAddress().getEncryptedEmailAddress(), 
				account.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), "login");

		if (!account.getStatus().toString().equals("ACTIVE")) {
			return false;
		}

		String secret = session.getEncryptedSessionSecret();
		Credentials creds = new CredentialsDao().readCredentialsFromAccount(account);
		
		Login login = new Login();
		login.setCredentials(creds.toDto());
		login.setCredentials(reEncryptCredentials(login.getCredentials()));
		login.setAccount(account.toDto());
		login.setSessionSecret(secret);

		// Get phone from db:
		String knownPhone = login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();

		// The caller must pass the phone in the same form as the stored value, because this
		// comparison is exact string equality.
		if (!knownPhone.equals(phone))
			return false;

		String loginSalt = creds.getEncryptedSalt();
		String plainTextPassword = pass;
		// The password is signed with the salt from the credentials record, using the algorithm
		// that SessionServiceImpl reports.
		String hashedPassword = HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(), SessionServiceImpl.getHashAlgorithm());
		
		try {
			log.warn("validating credentials...");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()),
					"Must provide an authentication value.");

			CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
			
			// The credentials are read a second time, keyed by the stored phone number; auth below
			// uses the salt from this record.
			Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(knownPhone);
			
			if (knownCredentials == null) {
				log.debug("knownCreds are null");
				// In case we got a bogus MSISDN, do some work so that
				// the server might respond with about the same timing as
				// with a legitimate MSISDN.
				cs.generateListOfValidStrings("lk123019u3oih4", "dummy");
				// Caught below, so a missing credentials record yields false and an attempt
				// increment.
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			// use the salt stored with the known credentials:
			loginSalt = knownCredentials.getEncryptedSalt();
			authenticated = authUtil.auth(hashedPassword, knownCredentials, loginSalt);
			if (authenticated) {
				new AccountDao().resetOrUnLockAccount(account);
				log.warn("credentials are valid!!");
			} else {
				log.warn("not authorized");
				new AccountDao().incrementAttemptsOrLockAccount(account);
			}
			return authenticated;

		} catch (Exception e) {
			e.printStackTrace();
			log.warn("not authorized");
			// Any exception counts as a failed attempt, just as a rejected password does.
			new AccountDao().incrementAttemptsOrLockAccount(account);
			return false;
		}

	}	
	
	
	
	/**
	 * The email and phone travel as URL-encoded path segments, the password as the form field
	 * "pass" in the body.
	 */
	public boolean doAuthentication(final String email, final String phone, final String pass) {
		
		log.info("in doit with " + partial);		
		String out = "";		
		
		String posturl = "https://localhost:8443/csr/postAuthentication";
		
		try {
			posturl += "/" + URLEncoder.encode(email, "UTF-8")
					+ "/" + URLEncoder.encode(phone, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}		
		
		HttpClientBuilder cb = HttpClientBuilder.create();
		SSLContextBuilder	sslcb = new SSLContextBuilder();

		try {
			// The SSL context uses TrustSelfSignedStrategy, so a server presenting a self-signed
			// certificate chain is accepted.
			sslcb.loadTrustMaterial(KeyStore.getInstance(KeyStore.getDefaultType()), new TrustSelfSignedStrategy());
		} catch (NoSuchAlgorithmException | KeyStoreException e1) {
			e1.printStackTrace();
		}
		try {
			cb.setSslcontext(sslcb.build());
		} catch (KeyManagementException | NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}	
		
		CloseableHttpClient httpclient = cb.build();	
		HttpPost httppost = new HttpPost(posturl);
		boolean authenticated = false;
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("pass", pass)), "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.toString());

			  BufferedReader rd = 
					new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));

			  StringBuffer result = new StringBuffer();
			  String line = "";
			  // The lines are joined with no separator before parsing.
			  while ((line = rd.readLine()) != null) {
			  	result.append(line);
			  }
			
			  System.out.println("got: " + result.toString());
			  // parseBoolean ignores case and returns true only for "true", so "TRUE" gives true,
			  // while any other body, such as an error page or "true\n" split across lines, gives
			  // false.
			  authenticated = Boolean.parseBoolean(result.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Releases the connection whether the request succeeded or threw.
			httppost.releaseConnection();
		}		
		
		
		
		log.info("returning: " + out);
		return authenticated;

	}	
	
	
	
	/**
	 * Builds the URL as the base path, then the service name, "/" and the already-encoded value,
	 * and sends a POST with no body.
	 */
	private String getData(String service, String partial) {
		
		log.info("in doit with " + partial);		
		String out = "";		

		//GENERATE url
		String surl = "https://localhost:8443/csr/" + service + "/"				
				+ partial;
		log.info("url=" + surl);
		log.info("partial=" + partial);
		
		
		  // create HttpClient
		  HttpClient client = new HttpClient();
		  BufferedReader br = null;
		  PostMethod method = new PostMethod(surl);
		  
		  
		  try {
		  	//execute the method
		   	int returnCode = client.executeMethod(method);
		   	log.info("returnCode=" + returnCode);

		     // For a 501 reply the body is read and logged but not added to out, so the caller
		     // receives an empty string.
		     if(returnCode == 501){
		    	 log.error("The Post method is not implemented by this URI");

		    	 // still consume the response body
		    	 String response = method.getResponseBodyAsString();
		    	 log.info("got response=" + response);
		     } else {

			    // Read the response body.
			    br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
			    String readLine;
		     
		      // Every other status, including error codes, has its body returned, with lines
		      // joined and no newlines kept.
		      while (((readLine = br.readLine()) != null)) {
		      	out += readLine;
		      }
	 		}
		  } catch (Exception e) {
		   	// On an exception only the message is printed, and whatever was read so far is
		   	// returned.
		   	System.out.println (e.getMessage());
		  } finally {
	   	//release connection
	   	method.releaseConnection();
			if (br != null) try {
				br.close();
			} catch (Exception fe) {
				fe.printStackTrace();
			}
		 	}
		 
		 log.info("returning: " + out);
		 return out;

	}	
	
	
	
	/** 
	 * Escape an html string. Escaping data received from the client helps to
	 * prevent cross-site script vulnerabilities.
	 * 
	 * @param html the html string to escape
	 * @return the escaped string
	 */
	private String escapeHtml(String html) {
		// Null passes through as null.
		if (html == null) {
			return null;
		}
		// "&" is replaced first so the entities produced by the later replacements are not escaped
		// again; "<a&b>" becomes "&lt;a&amp;b&gt;".
		return html.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(
				">", "&gt;");
	}


	public String getPartial() {
		return partial;
	}

	public void setPartial(String partial) {
		this.partial = partial;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}


}
