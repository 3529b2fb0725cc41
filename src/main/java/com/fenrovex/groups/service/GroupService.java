/*
 * Operations on households: create and patch, read, invitations, membership, attached bills, lease
 * and property details, and a profile image. Every method takes the acting PrincipalEntity as its
 * first argument. Most methods also take the target household's id as a string.
 */
package com.fenrovex.groups.service;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InvitationDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

public interface GroupService
{
//    CREATE
    HouseholdDto createHousehold(PrincipalEntity creatingAccount, HouseholdDto houseHold);
    /**
     * Takes a HouseholdDto named as a delta in the client, applied to an existing household id. It
     * returns nothing, unlike createHousehold.
     */
    void patchHousehold(PrincipalEntity creatingAccount, String householdId, HouseholdDto houseHold);

    //    READ
    HouseholdDto getHousehold(PrincipalEntity requestingAccount, String householdId);


    //    DELETE
    void uninviteToHousehold(PrincipalEntity uninvitingAccount, String householdId, EntityReference accountReference);




    /**
     * The household is the only target. The joining principal is the acting account itself.
     */
    void joinHousehold(PrincipalEntity joinerAccount, String householdId);
    void leaveHousehold(PrincipalEntity eliminatorAccount, String householdId);

    void addBillToHousehold(PrincipalEntity adminAccount, String householdId, EntityReference billId);
    /**
     * Adding takes an EntityReference, but removal identifies the bill only by its string id.
     */
    void removeBillFromHousehold(PrincipalEntity adminAccount, String householdId, String billId);

    LeaseInformationDto getLeaseInfo(PrincipalEntity requestor, String householdId);
    /**
     * The first parameter is named house here and in editPropertyInfo, but it has the same type as
     * the acting account in the other methods.
     */
    void editLeaseInfo(PrincipalEntity house, String householdId, LeaseInformationDto leaseInformation);

    PropertyInformationDto getPropertyInformation(PrincipalEntity requestor, String householdId);
    void editPropertyInfo(PrincipalEntity house, String householdId, PropertyInformationDto propertyInformation);

    List<HouseholdDto> getHouseholds(PrincipalEntity accountEntity);

    /**
     * Sends an invitation described by an InvitationDto. inviteToHousehold takes a
     * UserReferenceSimpleDto instead.
     */
    void sendHouseholdInvitationToNewUser(PrincipalEntity accountEntity, String householdId, InvitationDto invitation);

    List<HouseholdDto> getPendingHouseholds(PrincipalEntity adminAccount);

    void inviteToHousehold(PrincipalEntity adminAccount, String householdId, UserReferenceSimpleDto googleUser);

    void deleteInvitation(PrincipalEntity adminAccount, String householdId, String invitationId);

    /**
     * contentLength is an int, so the declared size is limited to Integer.MAX_VALUE bytes.
     */
    void uploadProfileImage(PrincipalEntity adminAccount, String householdId, int contentLength, String fileFormat, InputStream inputStream);

    /**
     * The image is returned as a StreamingOutput rather than as bytes, so its content is written
     * when the caller writes that output.
     */
    StreamingOutput downloadProfileImage(PrincipalEntity accountEntity, String householdId);

    void deleteProfileImage(PrincipalEntity adminAccount, String householdId);
}
