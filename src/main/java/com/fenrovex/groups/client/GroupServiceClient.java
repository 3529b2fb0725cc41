/*
 * Pass-through implementation of GroupService. Each method forwards its arguments unchanged to the
 * injected GroupService and returns that service's result as it is. It adds no checks, caching or
 * error handling, so nulls, invalid ids and exceptions reach the delegate or the caller exactly as
 * they would without this class. The module in this package binds GroupService to
 * GroupServiceImpl, so that is the delegate when that module is used.
 */
package com.fenrovex.groups.client;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InvitationDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.groups.service.GroupService;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.core.StreamingOutput;

public class GroupServiceClient implements GroupService
{
    /**
     * The delegate that receives every call. It is set only by the constructor and never replaced.
     */
    private GroupService service;

    /**
     * GroupService must not be bound to this class itself, or it would be asked to inject an
     * instance of its own type.
     */
    @Inject
    public GroupServiceClient(GroupService service)
    {
        this.service = service;
    }

    @Override
    public HouseholdDto createHousehold(PrincipalEntity account, HouseholdDto registrationDto)
    {
        return service.createHousehold(account, registrationDto);
    }

    @Override
    public void patchHousehold(PrincipalEntity adminAccount, String householdId, HouseholdDto delta)
    {
        service.patchHousehold(adminAccount, householdId, delta);
    }

    @Override
    public HouseholdDto getHousehold(PrincipalEntity account, String householdId)
    {
        return service.getHousehold(account, householdId);
    }

    @Override
    public void uninviteToHousehold(PrincipalEntity adminAccount, String householdId, EntityReference account)
    {
        service.uninviteToHousehold(adminAccount, householdId, account);
    }

    @Override
    public void joinHousehold(PrincipalEntity adminAccount, String householdId)
    {
        service.joinHousehold(adminAccount, householdId);
    }

    @Override
    public void leaveHousehold(PrincipalEntity adminAccount, String householdId)
    {
        service.leaveHousehold(adminAccount, householdId);
    }

    @Override
    public void addBillToHousehold(PrincipalEntity adminAccount, String householdId, EntityReference billReference)
    {
        service.addBillToHousehold(adminAccount, householdId, billReference);
    }

    @Override
    public void removeBillFromHousehold(PrincipalEntity adminAccount, String householdId, String billId)
    {
        service.removeBillFromHousehold(adminAccount, householdId, billId);
    }

    @Override
    public LeaseInformationDto getLeaseInfo(PrincipalEntity adminAccount, String householdId)
    {
        return service.getLeaseInfo(adminAccount, householdId);
    }

    @Override
    public void editLeaseInfo(PrincipalEntity adminConnection, String householdId, LeaseInformationDto leaseInformation)
    {
        service.editLeaseInfo(adminConnection, householdId, leaseInformation);
    }

    @Override
    public PropertyInformationDto getPropertyInformation(PrincipalEntity adminAccount, String householdId)
    {
        return service.getPropertyInformation(adminAccount, householdId);
    }

    @Override
    public void editPropertyInfo(PrincipalEntity adminAccount, String householdId, PropertyInformationDto propertyInformation)
    {
        service.editPropertyInfo(adminAccount, householdId, propertyInformation);
    }

    @Override
    public List<HouseholdDto> getHouseholds(PrincipalEntity accountEntity)
    {
        return service.getHouseholds(accountEntity);
    }

    @Override
    public void sendHouseholdInvitationToNewUser(PrincipalEntity accountEntity, String householdId, InvitationDto invitation)
    {
        service.sendHouseholdInvitationToNewUser(accountEntity, householdId, invitation);
    }

    @Override
    public List<HouseholdDto> getPendingHouseholds(PrincipalEntity adminAccount)
    {
        return service.getPendingHouseholds(adminAccount);
    }

    @Override
    public void inviteToHousehold(PrincipalEntity adminAccount, String householdId, UserReferenceSimpleDto googleUser)
    {
        service.inviteToHousehold(adminAccount, householdId, googleUser);
    }

    @Override
    public void deleteInvitation(PrincipalEntity adminAccount, String householdId, String invitationId)
    {
        service.deleteInvitation(adminAccount, householdId, invitationId);
    }

    @Override
    public void uploadProfileImage(PrincipalEntity adminAccount, String householdId, int contentLength, String fileFormat, InputStream inputStream)
    {
        service.uploadProfileImage(adminAccount, householdId, contentLength, fileFormat, inputStream);
    }

    @Override
    public StreamingOutput downloadProfileImage(PrincipalEntity accountEntity, String householdId)
    {
        return service.downloadProfileImage(accountEntity, householdId);
    }

    @Override
    public void deleteProfileImage(PrincipalEntity adminAccount, String householdId)
    {
        service.deleteProfileImage(adminAccount, householdId);
    }
}
