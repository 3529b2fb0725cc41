/*
 * Exposes account operations as JSON REST resources under /account, and hands nearly every call to
 * the injected AccountService, or to SessionService for account creation and PIN checkpoints. Most
 * handlers take the authenticated principal supplied through Dropwizard's @Auth and pass its
 * AccountDto, session id or the principal itself along. The class holds no state of its own beyond
 * the two services and a logger. A few handlers do work before delegating: normalizing a lookup
 * phone number, tying a PUT body to the caller's id, clearing client-supplied phone fields,
 * checking address validity and requiring exactly one invitation channel. Account creation and
 * deletion build their Response by hand so they can attach session and CSRF cookies.
 */
package com.fenrovex.api;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.auth.NoAuth;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.AccountPersonalInformationDto;
import com.fenrovex.domain.dto.AccountTransaction;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.CheckPoint;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.FeedbackDto;
import com.fenrovex.domain.dto.FriendListDto;
import com.fenrovex.domain.dto.IdCheckRequest;
import com.fenrovex.domain.dto.InvitationDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.domain.dto.PinDto;
import com.fenrovex.domain.dto.SecurityQuestion;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.domain.dto.UserReference;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.test.SampleDomainObjects;
import com.fenrovex.utils.GlobalVariablesUtil;
import com.fenrovex.utils.PhoneNumberUtil;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import jersey.repackaged.com.google.common.base.Joiner;
import jersey.repackaged.com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class-level media types apply to every handler unless a method overrides them, as the image
 * upload and download handlers do with application/octet-stream.
 */
@Path("/account")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@Api(value = "/account")
public class AccountWebService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountWebService.class);

    // Holds the account service that every account read, write, device, OTP, PIN and image call is
    // delegated to.
    private final AccountService asc;
    // Holds the session service, used only for account creation, CSRF token lookup and the PIN
    // checkpoint string.
    private final SessionService ssc;

    // Guice supplies both services through this constructor, and they are stored as final fields,
    // so one instance keeps the same collaborators for its whole life.
    @Inject
    public AccountWebService(AccountService asc, SessionService ssc) {
        this.asc = asc;
        this.ssc = ssc;
    }

    @GET
    @Path("/find")
    public EntityReference findAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                       @QueryParam("email") String email,
                                       @QueryParam("phone") String phone) {
        // The request is rejected only when both parameters are absent; an empty string counts as
        // present and is passed on to the service.
        if (email == null && phone == null){
            throw new BadRequestException("Must specify email or phone");
        }
        // Only the phone is normalized, and only when it was given. For example, an email-only
        // query passes the email with a null phone, while a phone-only query passes null with the
        // formatted number.
        return asc.findAccount(account, email, phone == null ? null : PhoneNumberUtil.formatPhoneNumber(phone));
    }

    @GET
    @NoRequestValidation
    @ApiOperation(
            value = "Get current Account.",
            response = AccountDto.class
    )
    public AccountDto getAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // Returns the AccountDto already attached to the principal without calling the service, so
        // the body reflects the account as it was loaded for this request.
        LOGGER.info("Current AccountDto: {}", account.getAccount().getId());
        return account.getAccount();
    }

    @POST
    @NoAuth
    public Response createAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                  @Valid Login login,
                                  @Context HttpServletRequest httpContext) {
        // The account parameter is never read here; the new account and its session come entirely
        // from the Login body.
        Session session = ssc.createAccount(login);
        // The CSRF token is copied onto the DTO before the response is built, so the client
        // receives it in the body as well as in the cookie and the header.
        session.getAccountDto().setCsrfToken(session.getCsrfToken());
        // The response carries two cookies, the session cookie and a CSRF cookie generated from
        // the session, plus a CSRF header whose value comes from the session service.
        return Response.status(Response.Status.OK)
                .type(MediaType.APPLICATION_JSON)
                .cookie(session.getSessionCookie(),
                        session.generateCsrfTokenCookie())
                .header(GlobalVariablesUtil.CSRF_HEADER_KEY,
                        ssc.getCsrfToken(session))
                .entity(session.getAccountDto()).build();
    }

    /**
     * This method is used to update the current AccountDto.
     * @param account
     * @param patchAccount
     */
    @PUT
    public void putAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                           @Valid AccountDto patchAccount) {

        // A missing or empty id in the body is filled with the caller's own id. A non-empty id
        // must equal the caller's, or checkArgument throws IllegalArgumentException before
        // anything is patched.
        if (Strings.isNullOrEmpty(patchAccount.getId())) {
            patchAccount.setId(account.getAccount().getId());
        } else {
            Preconditions.checkArgument(account.getAccount().getId().equals(patchAccount.getId()));
        }
        try {
            // The phone's verified flag and id are cleared on the incoming object, so neither
            // value from the client reaches patchAccount.
            if (patchAccount.getPrimaryPhoneNumber() != null) {
                patchAccount.getPrimaryPhoneNumber().setVerified(null);
                patchAccount.getPrimaryPhoneNumber().setId(null);
            }
            asc.patchAccount(account.getAccount(), patchAccount);
        } catch (IllegalStateException e) {
            throw new WebApplicationException(Response.Status.CONFLICT);
        }
    }

    @DELETE
    @NoRequestValidation
    public Response deleteAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        LOGGER.info("Deleting AccountDto ID: {}", account.getAccount().getId());
        // The response has no body; it carries only the cookie from the Session that deleteAccount
        // returns.
        Session session = asc.deleteAccount(account.getAccount());
        return Response.status(Response.Status.OK)
                .type(MediaType.APPLICATION_JSON)
                .cookie(session.getSessionCookie()).build();
    }

    @GET
    @Path("/addresses")
    public List<AddressDto> getAllAddresses(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // Addresses are looked up by the account id string rather than by the DTO.
        return asc.getAllAddresses(account.getAccount().getId());
    }

    @POST
    @Path("/addresses/mailingAddress")
    public AddressDto setMailingAddress(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                        AddressDto address) {
        // An address that fails isValid is answered with 400 and nothing is saved.
        if (address.isValid()) {
            // The principal's own DTO is changed in place and then passed as both arguments to
            // updateAccount. The returned address comes from the saved account, not from the
            // request body.
            account.getAccount().setMailingAddress(address);
            AccountDto savedAccount = asc.updateAccount(account.getAccount(), account.getAccount());
            return savedAccount.getMailingAddress();
        } else {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
    }

    @GET
    @Path("/addresses/mailingAddress")
    public AddressDto getMailingAddress(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // Read straight from the principal's DTO with no service call.
        return account.getAccount().getMailingAddress();
    }

    @POST
    @Path("/addresses/driversLicenseAddress")
    public AddressDto setDriversLicense(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                        AddressDto address) {
        // TODO: put driver's license id.
        if (address.isValid()) {
            // Follows the mailing-address flow: the principal's DTO is mutated, saved through
            // updateAccount, and the saved copy's driver's license address is returned.
            account.getAccount().setDriversLicenseAddress(address);
            AccountDto savedAccount = asc.updateAccount(account.getAccount(), account.getAccount());
            return savedAccount.getDriversLicenseAddress();
        } else {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
    }

    @GET
    @Path("/addresses/driversLicenseAddress")
    public AddressDto getDriversLicenseAddress(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // Read straight from the principal's DTO with no service call.
        return account.getAccount().getDriversLicenseAddress();
    }

    @GET
    @Path("/addresses/physicalAddress")
    public AddressDto fetMailingAddress(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // Serves the physical address held on the principal's DTO with no service call.
        return account.getAccount().getPhysicalAddress();
    }


    @GET
    @Path("/securitySettings")
    @NoRequestValidation
    public SecuritySettingsDto getSecuritySettings(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        LOGGER.info("Getting Security settiongs for account ID {}", account.getAccount().getId());
        // The service receives the whole AccountDto, not only its id.
        return asc.getSecuritySettings(account.getAccount());
    }

    @PUT
    @Path("/securitySettings")
    public void patchSecuritySettings(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                      @Valid SecuritySettingsDto securitySettings) {
        LOGGER.info("Saving Security settiongs for account ID {}", account.getAccount().getId());
        // The body has been checked by @Valid before this call; the service applies it to the
        // caller's account.
        asc.patchSecuritySettings(account.getAccount(), securitySettings);
    }


    @GET
    @Path("/notificationSettings")
    @NoRequestValidation
    public AccountNotificationSettings getAccountNotificationSettings(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        LOGGER.info("Getting AccountDto notification settings for account ID {}", account.getAccount().getId());
        // Notification settings are resolved by the service from the caller's AccountDto.
        return asc.getAccountNotificationSettings(account.getAccount());
    }

    @PUT
    @Path("/notificationSettings")
    public void patchAccountNotificationSettings(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                 @Valid AccountNotificationSettings accountNotificationSettings) {
        LOGGER.info("Saving account notification settings for account ID {}", account.getAccount().getId());
        // Saves the validated settings against the caller's account; no value is returned to the
        // client.
        asc.patchAccountNotificationSettings(account.getAccount(), accountNotificationSettings);
    }

    @GET
    @Path("/approvedDevices")
    @ApiOperation(
            value = "Get all approved devices for the user in session.",
            response = DeviceIdentifier.class,
            responseContainer = "List"
    )
    @NoRequestValidation
    public List<DeviceIdentifier> getApprovedDevices(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        LOGGER.info("Getting approved devices for account ID {}", account.getAccount().getId());
        // Returns the device list the service holds for the caller's account.
        return asc.getApprovedDevices(account.getAccount());
    }

    @GET
    @Path("/approvedDevices/{deviceId}")
    @NoRequestValidation
    @ApiOperation(
            value = "Get information about the device supplied."
    )
    public DeviceIdentifier getApprovedDevice(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                              @ApiParam(access = "hidden") @PathParam("deviceId") String deviceId) {
        LOGGER.info("Getting approved devices for account ID {}", account.getAccount().getId());
        // The device id comes from the path and is resolved by the service in the context of the
        // caller's account.
        return asc.getApprovedDevice(account.getAccount(), deviceId);
    }

    @POST
    @Path("/approvedDevices/{deviceName}")
    @ApiOperation(
            value = "Approve a given device represented by this payload."
    )
    public DeviceIdentifier createApprovedDevice(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                 @PathParam("deviceName") String deviceName) {
        LOGGER.info("Saving approved devices for account ID {}", account.getAccount().getId());
        // The new device is keyed by the current session id rather than the account, with its name
        // taken from the path segment.
        return asc.createApprovedDevice(account.getSession().getSessionId(), deviceName);
    }

    @PUT
    @Path("/approvedDevices/{deviceUUID}")
    @ApiOperation(
            value = "Update an approve a given device represented by this payload."
    )
    public DeviceIdentifier updateApprovedDevice(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                 @Valid DeviceIdentifier device,
                                                 @PathParam("deviceUUID") String deviceUUID) {
        LOGGER.info("Updating approved device for account ID {}", account.getAccount().getId());
        // The UUID from the path overwrites any encrypted UUID in the body, so the URL always
        // decides which device is updated; the update is then keyed by session id.
        device.setEncryptedDeviceUuid(deviceUUID);
        return asc.updateDevice(account.getSession().getSessionId(), device);
    }

    @DELETE
    @NoRequestValidation
    @Path("/approvedDevices/{deviceId}")
    public void deleteApprovedDevice(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                     @ApiParam(access = "hidden") @PathParam("deviceId") String deviceId) {
        LOGGER.info("Saving approved devices for account ID {}", account.getAccount().getId());
        // Removal is keyed by the caller's account and the path's device id.
        asc.deleteApprovedDevice(account.getAccount(), deviceId);
    }

    public List<SecurityQuestion> getSecurityQuestions(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        return SampleDomainObjects.SECURITY_QUESTIONS;
    }

    public SecurityQuestion getSecurityQuestion(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                @ApiParam(access = "hidden") @PathParam("securityQuestionId") String securityQuestionId) {
        return SampleDomainObjects.QUESTION_1;
    }

    public SecurityQuestion postSecurityQuestion(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                 @Valid SecurityQuestion securityQuestion) {
        return SampleDomainObjects.SECURITY_QUESTIONS.get(0);
    }

    public void patchSecurityQuestion(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                      @ApiParam(access = "hidden") @PathParam("securityQuestionsId") String securityQuestionId,
                                      @Valid SecurityQuestion securityQuestion) {
        Preconditions.checkNotNull(securityQuestion);
    }

    public void deleteSecurityQuestion(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                       @ApiParam(access = "hidden") @PathParam("securityQuestionsId") String securityQuestionId) {

    }

    public SecurityQuestion answerSecurityQuestion(@ApiParam(access = "hidden") @Auth PrincipalEntity acocunt,
                                                   @ApiParam(access = "hidden") @PathParam("securityQuestionId") String securityQuestionId,
                                                   @Valid SecurityQuestion question) {
        Preconditions.checkArgument(question != null);
        return new SecurityQuestion(
                question.getId(),
                question.getSecurityQuestion(),
                null,
                null,
                SecurityQuestion.ResponseStatus.CORRECT
        );
    }

    @POST
    @Path("/sendInvitations")
    public void sendInvitations(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                @Valid List<UserReference> userReferences) {
        // Guava's Joiner without useForNull throws NullPointerException on a null element or list,
        // so such input fails at this log line before sendInvitations runs.
        LOGGER.info("Inviting {} to DotCom!", Joiner.on(",").join(userReferences));
        asc.sendInvitations(account.getAccount(), userReferences);
    }

    /**
     * Send an OTP for the account in session.
     * @param account
     * @param otp
     */
    @POST
    @Path("/sendOtp")
    @NoRequestValidation
    public void sendOtp(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                        @Valid Otp otp) {
        LOGGER.info("Sending OTP to account ID {}", account.getAccount().getId());
        // Nothing is returned; the caller only learns of failure through an exception from the
        // service.
        asc.sendOtp(account.getAccount(), otp);
    }

    /**
     * The user will respond with an OTP that is then validated for the account,
     * and the result is sent back.
     * @param account
     * @param otp
     */
    @POST
    @Path("/validateOtp")
    public Otp validateOtp(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                           @Valid Otp otp) {
        LOGGER.info("Validating OTP to account ID {}", account.getAccount().getId());
        // Returns the Otp object produced by the service, which carries the validation result back
        // to the client.
        return asc.validateOtp(account.getAccount(), otp);
    }

    @POST
    @Path("/accountTransactions")
    @NoRequestValidation
    public List<AccountTransaction> getAccountTransactions(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        return SampleDomainObjects.ACCOUNT_TRANSACTIONS;
    }

    @POST
    @Path("/accountBalance")
    @NoRequestValidation
    public Amount getAccountBalance(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // The balance is computed by the service from the caller's AccountDto.
        Amount amount = asc.getAccountBalance(account.getAccount());
        return amount;
    }

    @POST
    @Path("/invite")
    public void sendInvite(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                           InvitationDto invitation) {
        // Exactly one of email and phone number must be given.
        if(invitation == null || !(invitation.getEmail() == null ^ invitation.getPhoneNumber() == null)) {
            throw new BadRequestException();
        }
        // The phone branch is tested first; because of the earlier check, the email branch runs
        // only when the phone is null and the email is set.
        if(invitation.getPhoneNumber() != null) {
            // The %s placeholder is filled with the inviter's first and last name from the
            // principal's account.
            asc.sendInvitationByPhone(account, invitation.getPhoneNumber(),
                    String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. " +
                                    "Download the FREE DotCom app and make your life easier. " +
                                    "http://www.app-invite.example", account.getAccount().getFirstNameLastName()));
        } else if(invitation.getEmail() != null) {
            asc.sendInvitationByEmail(account, invitation.getEmail(),
                    String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. " +
                            "Download the FREE DotCom app and make your life easier. " +
                            "http://www.app-invite.example", account.getAccount().getFirstNameLastName()));
        }

    }

    @POST
    @Path("/droid/{key}")
    public void registerdroid(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                              @ApiParam(access = "hidden") @PathParam("key") String key) {
        // Registers the push key against both the session id and the account, tagged with the
        // GOOGLE platform.
        asc.registerPushNotification(account.getSession().getSessionId(), account.getAccount(), key, PlatformType.GOOGLE);
    }

    @POST
    @Path("/apple/{key}")
    public void registerapple(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                              @ApiParam(access = "hidden") @PathParam("key") String key) {
        // Same registration as the Android handler, differing only in the APPLE platform value.
        asc.registerPushNotification(account.getSession().getSessionId(), account.getAccount(), key, PlatformType.APPLE);
    }

    @GET
    @Path("/friends")
    public FriendListDto getFriends(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        LOGGER.info("get friends called");
        // The whole principal is passed on, not just its AccountDto.
        return asc.getFriends(account);
    }

    @POST
    @Path("/coupon/{couponcode}")
    public void couponFromWebPlunder(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                     @PathParam("couponcode") String couponCode) {
        // The coupon code from the path is handed to the service with the full principal.
        asc.processCoupon(account, couponCode);
    }

    @POST
    @Path("/pin")
    public void savePin(@Auth PrincipalEntity account, @Valid PinDto pin) {
        // Creation takes the AccountDto, while changePin below takes the whole principal.
        asc.createPin(account.getAccount(), pin);
    }

    @POST
    @Path("/changePin")
    public void changePin(@Auth PrincipalEntity account, @Valid ChangePasswordDto changeDto) {
        // The validated change body and the full principal are passed on together.
        asc.changePin(account, changeDto);
    }

    @POST
    @Path("/pinCheckPoint")
    public Response getCheckPoint(CheckPoint checkPointRequest) {
        // The checkpoint string comes from the session service and does not depend on the request.
        String checkPointValue = ssc.getCheckinString();
        // The salt is looked up by the encrypted phone number from the body; a null body throws
        // NullPointerException here.
        String salt = asc.getPinSalt(checkPointRequest.getEncryptedPhoneNumber());
        CheckPoint checkPoint = new CheckPoint();
        checkPoint.setCheckPoint(checkPointValue);
        checkPoint.setSalt(salt);

        return Response.status(Response.Status.OK)
                .type(MediaType.APPLICATION_JSON)
                .entity(checkPoint)
                .build();
    }

    @POST
    @Path("/authPin")
    public PinDto.PinResponseDto authorizePin(@Auth PrincipalEntity account, @Valid PinDto pin) {
        PinDto.PinResponseDto response = new PinDto.PinResponseDto();
        // The service's boolean result is wrapped in a PinResponseDto, so the client always gets a
        // body on success.
        response.setSuccessful(asc.authorizePin(account.getAccount(), pin));

        return response;
    }

    @POST
    @Path("/dob")
    public void createDob(@Valid @Auth PrincipalEntity account, @Valid AccountPersonalInformationDto accountPersonalInfo) {
        // POST creates the personal information record, while PUT on the same path updates it and
        // GET reads it back.
        asc.savePersonalInfo(account.getAccount(), accountPersonalInfo);
    }

    @PUT
    @Path("/dob")
    public void saveDob(@Valid @Auth PrincipalEntity account, @Valid AccountPersonalInformationDto accountPersonalInfo) {
        // Update counterpart of createDob, taking the same validated body.
        asc.updatePersonalInfo(account.getAccount(), accountPersonalInfo);
    }

    @GET
    @Path("/dob")
    public AccountPersonalInformationDto getDbo(@Valid @Auth PrincipalEntity account) {

        // Returns the stored personal information for the caller's account.
        return asc.getDob(account.getAccount());
    }

    @POST
    @Path("/image")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public void uploadProfilePhoto(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                   @HeaderParam("Content-Length") int contentLength,
                                   @HeaderParam("X-File-Extension") String extension,
                                   InputStream inputStream) {
        // The length and extension come from request headers, and the stream is passed to the
        // service unread. Under JAX-RS, a missing Content-Length header binds the int parameter to
        // 0.
        asc.uploadProfileImage(account, contentLength, extension, inputStream);
    }

    @DELETE
    @Path("/image")
    public void deleteProfilePhoto(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // The whole principal is passed on, so the service identifies which image to remove.
        asc.deleteProfileImage(account);
    }

    @GET
    @Path("/image")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput downloadProfilePic(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // The service returns a StreamingOutput; Jersey writes its bytes only when it sends the
        // response.
        return asc.downloadProfileImage(account);
    }

    @GET
    @Path("/accountProfile/{imageGUID}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput downloadProfileImage(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                                @PathParam("imageGUID") String imageGuid) {
        // The principal is never used; the image is chosen only by the GUID in the path.
        return asc.downloadPublicAccountImage(imageGuid);
    }

    @GET
    @Path("/activity")
    public List<AccountActivityDto> getAllActivity(@Auth PrincipalEntity account) {
        // Returns the activity list the service builds for the principal.
        return asc.getAllAccountActivity(account);
    }

    @POST
    @Path("/feedback")
    public void sendFeedback(@ApiParam(access = "hidden") @Auth PrincipalEntity entity, FeedbackDto feedback) {
        // Writes only the message text to standard output; a null body throws NullPointerException
        // here.
        System.out.println(feedback.getMessage());
        // TODO send a message to an admin email.
    }

    @POST
    @Path("/idcheck")
    public void idCheck(@ApiParam(access = "hidden") @Auth PrincipalEntity entity, IdCheckRequest request) {
        // TODO set the result n the entity here.

        asc.runIdCheck(entity.getAccount(), request);
    }

}
