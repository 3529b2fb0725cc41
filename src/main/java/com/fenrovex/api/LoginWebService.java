/*
 * Exposes the /login REST endpoints that create accounts, sign in, sign out, reset and change
 * passwords, and check phone numbers, each handing the work to the injected SessionService.
 * Account creation and sign-in both return the account DTO as JSON with the session's CSRF token
 * copied into it, and both set the session cookie; creation also sends a CSRF cookie and header.
 * Methods marked @NoAuth take no principal, while the others receive a PrincipalEntity through
 * Dropwizard's @Auth. The checkpoint endpoint pairs a value from the service with the salt stored
 * for a phone number.
 */
package com.fenrovex.api;

import com.fenrovex.auth.NoAuth;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.BaseJsonObject;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.CheckPoint;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.GlobalVariablesUtil;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/login")
@Api(value = "/login")
public class LoginWebService {

	private final static Logger LOGGER = LoggerFactory.getLogger(LoginWebService.class);

	/**
	 * Single collaborator shared by every endpoint; all session, credential and account state
	 * lives behind it.
	 */
	private final SessionService ssc;

	@Inject
	public LoginWebService(SessionService sessionService) {
		this.ssc = sessionService;
	}

	@POST
	@NoAuth
	public Response createLogin(@Valid Login login, @ApiParam(access = "hidden") @Context HttpServletRequest httpContext) {
		// A missing body is answered with a plain-text 400 before the service is called, so
		// createAccount never receives null.
		if (login == null) {
			// TODO: Add a user-friendly error message here
			return Response.status(Status.BAD_REQUEST).entity("Login object cannot be null").build();
		}
		final Session session = ssc.createAccount(login);

		// Populate the csrfToken in the object
		session.getAccountDto().setCsrfToken(session.getCsrfToken());
		// Every newly created account is told its next step is phone OTP verification, whatever
		// the service set before.
		session.getAccountDto().setActionRequired(BaseJsonObject.ActionRequired.PHONE_OTP);

		// The CSRF token travels three ways here: in the body, as a cookie built by the session,
		// and in the header named by GlobalVariablesUtil.CSRF_HEADER_KEY, the last one fetched
		// through the service rather than read from the session.
		return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).cookie(session.getSessionCookie(), session.generateCsrfTokenCookie())
				.header(GlobalVariablesUtil.CSRF_HEADER_KEY, ssc.getCsrfToken(session)).entity(session.getAccountDto()).build();
	}

	@PUT
	public void patchLogin(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, @Valid Login login) {
		LOGGER.info("Principal AccountDto: {}", principalAccount);
		// Logs the caller and then always fails with 401, so a PUT to /login never changes
		// anything.
		throw new WebApplicationException(Status.UNAUTHORIZED);
	}

	@POST
	@NoAuth
	@Path("/signIn")
	public Response login(@Valid Login login, @ApiParam(access = "hidden") @Context HttpServletRequest httpContext) {
		LOGGER.info("Received login request: {}", login);
		final Session session = ssc.login(login);

		// Unlike createLogin, sign-in puts the CSRF token only in the response body; no CSRF
		// cookie or header is sent.
		session.getAccountDto().setCsrfToken(session.getCsrfToken());

		return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).cookie(session.getSessionCookie()).entity(session.getAccountDto()).build();
	}

	@POST
	@Path("/logout")
	@NoRequestValidation
	public Response logout(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, @Context HttpServletRequest httpContext) {
		LOGGER.info("Principal AccountDto: {}", principalAccount);
		// The cookie returned to the client comes from the Session that logout produces for the
		// principal's account.
		final Session session = ssc.logout(principalAccount.getAccount());
		return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).cookie(session.getSessionCookie()).build();
	}

	@POST
	@Path("/resetPassword/{encryptedPhoneNumber}")
	@NoAuth
	public void resetPassword(@PathParam("encryptedPhoneNumber") String encryptedPhoneNumber) {
		// First step of the reset flow, keyed by the encrypted phone number from the path; the
		// second step posts a ResetPasswordRequest to the overload below.
		ssc.resetPasswordRequest(encryptedPhoneNumber);
	}

	@POST
	@Path("/resetPassword")
	@NoAuth
	public void resetPassword(@Valid ResetPasswordRequest resetPasswordRequest) {
		ssc.resetPassword(resetPasswordRequest); // TODO validate password, in dto only if login creation
	}

	@POST
	@Path("/checkUsernameAvailability")
	@NoAuth
	public boolean checkPhoneNumberAvailability(@Valid Login login) {
		String encryptedPhoneNumber = login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber();
		// The service's answer is returned unchanged: true when the phone number is available,
		// false otherwise.
		boolean isUsernameAvailable = ssc.isPhoneNumberAvailable(encryptedPhoneNumber);
		// TODO create exceptions to throw exceptions for different conditions
		if (isUsernameAvailable) {
			return true;
		}
		return false;
	}

	@POST
	@Path("/checkPoint")
	@NoAuth
	public Response getCheckPoint(CheckPoint checkPointRequest) {
		// The checkpoint value does not depend on the request; only the salt is looked up per
		// phone number.
		String checkPointValue = ssc.getCheckinString();
		String salt = ssc.getCredentialSalt(checkPointRequest.getEncryptedPhoneNumber());
		CheckPoint checkPoint = new CheckPoint();
		checkPoint.setCheckPoint(checkPointValue);
		checkPoint.setSalt(salt);
		return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(checkPoint).build();
	}

	@POST
	@Path("/changePassword")
	public Response changePassword(@Auth PrincipalEntity entity, ChangePasswordDto changePasswordDto){
		ssc.changePassword(entity, changePasswordDto);
		// Success is a 200 with an empty entity; any failure has to come from changePassword
		// throwing.
		return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(null).build();
	}
}
