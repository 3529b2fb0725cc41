/*
 * Serves the /groups REST API for households: listing, creating and editing them, invitations,
 * joining and leaving, bills, lease and property details, and a household image. Every endpoint
 * takes the authenticated principal through @Auth and passes it, with the path ids and any JSON
 * body, to the injected GroupServiceClient. The class holds no other state. Before delegating,
 * most write endpoints use Guava Preconditions to reject null bodies and null or empty ids.
 * checkArgument throws IllegalArgumentException and checkNotNull throws NullPointerException, so a
 * bad request never reaches the client. The image endpoints override the class-level JSON media
 * type with raw octet streams.
 */
package com.fenrovex.api;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.groups.client.GroupServiceClient;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;
import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;

@Path("/groups")
@Api("/groups")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class GroupWebService {
    /**
     * Set once through constructor injection; each endpoint only delegates to this client.
     */
    private GroupServiceClient groupServiceClient;

    /**
     * Guice supplies the client, so this resource has no other way to reach the group backend.
     */
    @Inject
    public GroupWebService(GroupServiceClient groupServiceClient) {
        this.groupServiceClient = groupServiceClient;
    }

    @GET
    @Path("/households")
    @NoRequestValidation
    public List<HouseholdDto> getHouseholds(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // The principal is passed through unchanged, so which households come back is decided
        // entirely by the client.
        return groupServiceClient.getHouseholds(account);
    }

    @GET
    @Path("/pendingHouseholds")
    @NoRequestValidation
    public List<HouseholdDto> getPendingHouseholds(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        return groupServiceClient.getPendingHouseholds(account);
    }

    @GET
    @Path("/households/{householdId}")
    @NoRequestValidation
    public HouseholdDto getHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                    @PathParam("householdId") String householdId) {
        // householdId goes to the client without a Preconditions check here, unlike the write
        // endpoints below.
        return groupServiceClient.getHousehold(account, householdId);
    }

    @POST
    @Path("/households")
    public HouseholdDto createHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                       @Valid HouseholdDto household) {
        // @Valid runs bean validation on the body before this method is entered, so constraint
        // failures never reach the client.
        return groupServiceClient.createHousehold(account, household);
    }

    @PUT
    @Path("/households/{householdId}")
    public void patchHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                               @PathParam("householdId") String householdId,
                               @Valid HouseholdDto household) {
        // Strings.isNullOrEmpty treats null and "" alike but does not trim. For example, "" fails
        // the check, while " " passes and is forwarded as-is.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.patchHousehold(account, householdId, household);
    }

    @POST
    @Path("/households/{householdId}/invite")
    public void inviteToHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                  @PathParam("householdId") String householdId,
                                  @Valid UserReferenceSimpleDto userReference) {
        // The body check runs before the id check, so a request missing both reports the body
        // failure.
        Preconditions.checkArgument(userReference != null);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.inviteToHousehold(account, householdId, userReference);
    }

    /**
     * Both path ids must be non-empty before the client is called. This endpoint deletes by
     * invitation id, whereas uninvite below takes a POST body.
     */
    @DELETE
    @Path("/households/{householdId}/invite/{invitationId}")
    public void deleteInvitation(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                 @PathParam("householdId") String householdId,
                                 @PathParam("invitationId") String invitationId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(invitationId));
        groupServiceClient.deleteInvitation(account, householdId, invitationId);
    }

    @POST
    @Path("/households/{householdId}/uninvite")
    public void uninviteToHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                    @PathParam("householdId") String householdId,
                                    @Valid EntityReference entityReference) {
        // Uninviting names its target through an EntityReference body, so a null body is rejected
        // first, then an empty household id.
        Preconditions.checkArgument(entityReference != null);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.uninviteToHousehold(account, householdId, entityReference);
    }

    /**
     * Join and leave carry no body, so the household id is the only input checked.
     */
    @POST
    @Path("/households/{householdId}/join")
    @NoRequestValidation
    public void joinHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                              @PathParam("householdId") String householdId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.joinHousehold(account, householdId);
    }

    @POST
    @Path("/households/{householdId}/leave")
    @NoRequestValidation
    public void leaveHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                               @PathParam("householdId") String householdId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.leaveHousehold(account, householdId);
    }


    /**
     * The bill to attach is given as an EntityReference in the body. Both it and the household id
     * are required.
     */
    @POST
    @Path("/households/{householdId}/bills")
    public void addBillToHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                   @PathParam("householdId") String householdId,
                                   @Valid EntityReference entityReference) {
        Preconditions.checkArgument(entityReference != null);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.addBillToHousehold(account, householdId, entityReference);
    }

    /**
     * This is a second Java overload named addBillToHousehold, but it removes a bill through
     * removeBillFromHousehold. JAX-RS tells the two apart by HTTP method and path, not by the Java
     * name.
     */
    @DELETE
    @Path("/households/{householdId}/bills/{billId}")
    @NoRequestValidation
    public void addBillToHousehold(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                   @PathParam("householdId") String householdId,
                                   @PathParam("billId") String billId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));
        groupServiceClient.removeBillFromHousehold(account, householdId, billId);
    }

    @GET
    @Path("/households/{householdId}/leaseInformation")
    @NoRequestValidation
    public LeaseInformationDto getLeaseInformation(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                                   @PathParam("householdId") String householdId) {
        // checkNotNull throws NullPointerException, unlike the IllegalArgumentException from
        // checkArgument on the next line.
        Preconditions.checkNotNull(account);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        return groupServiceClient.getLeaseInfo(account, householdId);
    }

    @PUT
    @Path("/households/{householdId}/leaseInformation")
    public void putLeaseInformation(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                    @PathParam("householdId") String householdId,
                                    @Valid LeaseInformationDto leaseInformation) {
        // The checks run in this order: body, then principal, then household id. The first failing
        // check decides the exception that is thrown.
        Preconditions.checkArgument(leaseInformation != null);
        Preconditions.checkNotNull(account);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        groupServiceClient.editLeaseInfo(account, householdId, leaseInformation);
    }

    @GET
    @Path("/households/{householdId}/propertyInformation")
    @NoRequestValidation
    public PropertyInformationDto getPropertyInformation(@ApiParam(access = "hidden") @Auth
                                                                 PrincipalEntity account,
                                                         @PathParam("householdId") String householdId) {
        Preconditions.checkNotNull(account);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        return groupServiceClient.getPropertyInformation(account, householdId);
    }

    @PUT
    @Path("/households/{householdId}/propertyInformation")
    public void putPropertyInformation(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                       @PathParam("householdId") String householdId,
                                       @Valid PropertyInformationDto propertyInformation) {
        Preconditions.checkNotNull(account);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkArgument(propertyInformation != null);
        groupServiceClient.editPropertyInfo(account, householdId, propertyInformation);
    }

    /**
     * The body is read as a raw octet stream, not JSON. For the primitive int, a missing
     * Content-Length header binds as 0 under JAX-RS rules. The X-File-Extension header is
     * forwarded unchecked, possibly null.
     */
    @POST
    @Path("/households/{householdId}/image")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public void uploadProfilePhoto(
            @ApiParam(access = "hidden") @Auth PrincipalEntity account,
            @PathParam("householdId") String householdId,
            @HeaderParam(HttpHeaders.CONTENT_LENGTH) int contentLength,
            @HeaderParam("X-File-Extension") String extension,
            InputStream inputStream
    ) {
        // None of these arguments is validated here. The stream is handed to the client to read,
        // and this method does not close it.
        groupServiceClient.uploadProfileImage(account, householdId, contentLength, extension, inputStream);
    }

    @DELETE
    @Path("/households/{householdId}/image")
    public void deleteProfilePhoto(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                   @PathParam("householdId") String householdId) {
        // No Preconditions check guards householdId before the delete is forwarded.
        groupServiceClient.deleteProfileImage(account, householdId);
    }


    /**
     * The image is sent as application/octet-stream. Because a StreamingOutput is returned, its
     * bytes are written later, when the container calls write on the response stream after this
     * method returns.
     */
    @GET
    @Path("/households/{householdId}/image")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput downloadProfilePic(@ApiParam(access = "hidden") @Auth PrincipalEntity account,
                                              @PathParam("householdId") String householdId) {
        return groupServiceClient.downloadProfileImage(account, householdId);
    }

}
