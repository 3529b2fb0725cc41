/*
 * Serves household requests made by an authenticated principal by calling the group and account
 * database services, the notification service and an S3 image store. Most methods follow one path:
 * check arguments with Guava Preconditions, map the principal's account to an Account domain
 * object with the shared Orika mapper, call GroupDbService, call decrypt on the result and map it
 * back to a DTO. Household reads also fetch lease and property information through separate calls
 * for each household. Invitations split into a new-user path, which stores an invitation and sends
 * an email or text, and an existing-account path, which records the invite and sends an in-app and
 * text notification with join and leave buttons. Profile images live in S3, and the household
 * stores only the object key.
 */
package com.fenrovex.groups.service.impl;

import com.fenrovex.aws.s3.S3Interface;
import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.GroupDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Contact;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.PropertyInformation;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InvitationDto;
import com.fenrovex.domain.dto.LeaseInformationDto;
import com.fenrovex.domain.dto.PropertyInformationDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.groups.service.GroupService;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationService.sendMethod;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.ForbiddenCodes;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import jersey.repackaged.com.google.common.collect.Lists;

import ma.glasnost.orika.MapperFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupServiceImpl implements GroupService
{
    private final static Logger LOG = LoggerFactory.getLogger(GroupServiceImpl.class);

    /**
     * One static mapper instance is shared by every GroupServiceImpl for all DTO and domain
     * conversions.
     */
    private static MapperFacade MAPPER = DtoDomainMapper.INSTANCE;

    /**
     * Holds the injected GroupDbService; every household read and write in this class goes through
     * it.
     */
    private GroupDbService groupService;
    private AccountDbService accountDbService;
    private NotificationService notifSvc;
    
    
    /**
     * Every image upload, download and delete uses this one client, which is bound to a single
     * bucket.
     */
    private S3Interface s3Interface;
    
    /**
     * The three services come through injection, but the S3 client is built here directly, so it
     * cannot be swapped through the injector.
     */
    @Inject
    public GroupServiceImpl(NotificationService notifSvc, AccountDbService accountDbService, 
            GroupDbService groupDbService)
    {
        this.notifSvc = notifSvc;
        this.accountDbService = accountDbService;
        this.groupService = groupDbService;
        
        this.s3Interface = new S3Interface("bh-household-images");
    }
    
    @Override
    public HouseholdDto createHousehold(PrincipalEntity principal, HouseholdDto householdDto)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkNotNull(householdDto);

        Household household = null;

        Account account = MAPPER.map(principal.getAccount(), Account.class);

        household = MAPPER.map(householdDto, Household.class);

        // The database layer's returned household replaces the one mapped from the request, so the
        // response is built from what was stored, not from the input DTO.
        household = groupService.createHousehold(account, household);
        // decrypt is called on the stored object before mapping, so the DTO is built from the
        // decrypted state. Lease and property information are not attached here, unlike in
        // getHousehold.
        household.decrypt();

        HouseholdDto newHouseholdDto = MAPPER.map(household, HouseholdDto.class);
        return newHouseholdDto;
    }

    @Override
    public void patchHousehold(PrincipalEntity principal, String householdId, HouseholdDto household)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkNotNull(household);

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        Household domainHousehold = MAPPER.map(household, Household.class);

        // The notification goes out only when updateHousehold returns true. Its body is always the
        // DTO's notes, whatever fields the patch changed.
        if (groupService.updateHousehold(account, householdId, domainHousehold))
        {
            // Recipients come from notifSvc.defaultList(), and the account is converted with
            // Account.fromDtoObject rather than through the mapper.
            notifSvc.sendMessage(Account.fromDtoObject(principal.getAccount()), "Household Note Updated", household.getNotes(),
                    notifSvc.defaultList());
        }

    }

    @Override
    public HouseholdDto getHousehold(PrincipalEntity principal, String householdId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // A null result from read is dereferenced on the next line, so a missing household
        // surfaces as a NullPointerException.
        Household household = groupService.read(account, householdId);
        household.decrypt();
        HouseholdDto householdDto = MAPPER.map(household, HouseholdDto.class);

        // Lease and property data are fetched by two more queries and overwrite whatever the
        // mapper copied. A single getHousehold therefore costs three database reads.
        householdDto.setLeaseInformation(getLeaseInfo(principal, householdId));
        householdDto.setPropertyInformation(getPropertyInformation(principal, householdId));

        return householdDto;
    }

    @Override
    public void uninviteToHousehold(PrincipalEntity principal, String householdId, EntityReference entityReference)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkNotNull(entityReference);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // Only the referenced entity's id is passed on; the rest of the reference is ignored.
        groupService.uninviteToHousehold(account, householdId, entityReference.getId());
    }

    @Override
    public void joinHousehold(PrincipalEntity principal, String householdId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        groupService.joinHousehold(account, householdId);
    }

    @Override
    public void leaveHousehold(PrincipalEntity principal, String householdId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        groupService.leaveHousehold(account, householdId);
    }

    @Override
    public void addBillToHousehold(PrincipalEntity principal, String householdId, EntityReference entityReference)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkNotNull(entityReference);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // Only the bill reference's id reaches the database layer.
        groupService.addBillToHousehold(account, householdId, entityReference.getId());
    }

    @Override
    public void removeBillFromHousehold(PrincipalEntity principal, String householdId, String billId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        groupService.removeBillFromHousehold(account, householdId, billId);
    }

    @Override
    public LeaseInformationDto getLeaseInfo(PrincipalEntity principal, String householdId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        LeaseInformation leaseInfo = groupService.getLeaseInfo(account, householdId);
        // decrypt runs before mapping, the same as for households. If getLeaseInfo returns null,
        // this line throws a NullPointerException.
        leaseInfo.decrypt();

        return MAPPER.map(leaseInfo, LeaseInformationDto.class);
    }

    @Override
    public void editLeaseInfo(PrincipalEntity principal, String householdId, LeaseInformationDto leaseInformation)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkNotNull(leaseInformation);

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        LeaseInformation leaseInfo = MAPPER.map(leaseInformation, LeaseInformation.class);
        // The incoming lease data has decrypt called on it before it is stored, the same call that
        // read paths make on stored data.
        leaseInfo.decrypt();
        // Ids sent by the client on the property address and contact phone numbers are dropped, so
        // the replacement reaches the database without them.
        clearOutIds(leaseInfo);

        // replaceLeaseInfo receives the whole lease object, so the stored lease is replaced rather
        // than merged field by field.
        groupService.replaceLeaseInfo(account, householdId, leaseInfo);
    }

    /**
     * Clears the IDs of the property address and of the contacts' phone numbers before the
     * lease info is sent to the db
     */
    private void clearOutIds(LeaseInformation leaseInfo)
    {
        // A null address, contact list or phone list is skipped, but the elements of the contact
        // list are dereferenced without a null check. Contact ids themselves are left as they are.
        if (leaseInfo.getPropertyAddress() != null)
            leaseInfo.getPropertyAddress().setId(null);
        if (leaseInfo.getContacts() != null)
            for (Contact contact : leaseInfo.getContacts())
                if (contact.getPhoneNumbers() != null)
                    for (PhoneNumber ph : contact.getPhoneNumbers())
                        ph.setId(null);
    }

    @Override
    public PropertyInformationDto getPropertyInformation(PrincipalEntity principal, String householdId)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // Unlike the lease path, property information is mapped without a decrypt call.
        PropertyInformation propertyInfo = groupService.getPropertyInfo(account, householdId);

        return MAPPER.map(propertyInfo, PropertyInformationDto.class);
    }

    @Override
    public void editPropertyInfo(PrincipalEntity principal, String householdId, PropertyInformationDto propInfo)
    {
        Preconditions.checkNotNull(principal);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(householdId));
        Preconditions.checkNotNull(propInfo);

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // No ids are cleared here, unlike in editLeaseInfo.
        PropertyInformation propertyInformation =  MAPPER.map(propInfo, PropertyInformation.class);

        groupService.replacePropertyInfo(account, householdId, propertyInformation);
    }

    @Override
    public List<HouseholdDto> getHouseholds(PrincipalEntity principal)
    {
        Preconditions.checkNotNull(principal);

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        
        Set<Household> households = groupService.getHouseholds(account);
        
        // A null set from the database becomes an empty list; an empty set also yields an empty
        // list through the loops below.
        if(households == null)
            return new ArrayList<>();
        
        for(Household h : households)
            h.decrypt();
        
        // The size only presets capacity; mapAsCollection appends the mapped elements into this
        // list.
        List<HouseholdDto> householdDtos = new ArrayList<>(households.size());

        MAPPER.mapAsCollection(households, householdDtos, HouseholdDto.class);

        // Each household costs two more queries, so three households mean 1 + 3 × 2 = 7 database
        // reads. The order follows the set's iteration order.
        for (HouseholdDto householdDto : householdDtos)
        {
            householdDto.setLeaseInformation(getLeaseInfo(principal, householdDto.getId()));
            householdDto.setPropertyInformation(getPropertyInformation(principal, householdDto.getId()));

        }

        return householdDtos;
    }

    @Override
    public void sendHouseholdInvitationToNewUser(PrincipalEntity principal, String houseHoldId, InvitationDto invitation)
    {
        // Exactly one of email and phone must be non-null, otherwise this throws
        // IllegalArgumentException. An empty email with a null phone passes here but reaches the
        // BAD_REQUEST branch below, because both isNullOrEmpty checks then fail.
        Preconditions.checkArgument(invitation.getEmail() == null ^ invitation.getPhoneNumber() == null);
        String encryptedEmail = invitation.getEmail();
        String encryptedPhone = invitation.getPhoneNumber();

        // The request is refused with 403 and the ACCOUNT_ALREADY_EXISTS code when any account
        // already matches the email or phone.
        if (accountDbService.accountsExist(encryptedEmail, encryptedPhone))
        {
            throw new ForbiddenException(ForbiddenCodes.ACCOUNT_ALREADY_EXISTS.toString());
        }

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // The account is re-read by id to get full stored fields such as the referral code and
        // names. Optional.get throws IllegalStateException if the account is absent.
        account = accountDbService.readAccountFromId(account.getId()).get();

        // This runs the full getHousehold path, including the lease and property reads, only to
        // get the display name.
        String householdName = getHousehold(principal, houseHoldId).getDisplayName();
        

        // The lookup is keyed by inviting account and email or phone, not by household. Any
        // earlier invitation from this account to the same contact therefore skips creating a
        // record and only resends the message.
        List<Invitation> invitations = accountDbService.getInvitationsFromThisAccountToEmailOrPhone(account, encryptedEmail, encryptedPhone);
        if (invitations.isEmpty())
        {
            // Email is checked first; with the XOR check above, at most one branch can apply.
            if (!Strings.isNullOrEmpty(encryptedEmail))
            {
                Invitation invite = accountDbService.createInvitationByEmail(account, encryptedEmail);
                groupService.addInvitationToHousehold(houseHoldId, invite);

            }
            else if (!Strings.isNullOrEmpty(encryptedPhone))
            {
                Invitation invite = accountDbService.createInvitationByPhone(account, encryptedPhone);
                groupService.addInvitationToHousehold(houseHoldId, invite);
            }
            else
            {
                throw new WebApplicationException(Status.BAD_REQUEST);
            }
            
            String name = getInviterName(account);
            
            // The message combines the inviter name from getInviterName with the household display
            // name.
            send(account.getReferralCode().getId()+"", invitation.getEmail(), invitation.getPhoneNumber(), String.format("Congrats! %s just invited you to join the '%s' household in DotCom!",name,householdName));
        }
        else
        {
            String name = getInviterName(account);
            send(account.getReferralCode().getId()+"", invitation.getEmail(), invitation.getPhoneNumber(), String.format("Congrats! %s just invited you to join the '%s' household in DotCom!",name,householdName));
        }
    }

    /**
     * Email is tried before text. A failure on either channel logs the error and throws 500, and
     * an email failure stops the text from being attempted.
     */
    private void send(String code, String email, String phoneNumber, String message)
    {
        if (email != null)
        {
            try
            {
                notifSvc.sendEmailInvite(email, "Invitation to DotCom Household", message);
            }
            catch (NotificationServiceException e)
            {
                LOG.error("Couldn't send email", e);
                throw new InternalServerErrorException("Couldn't not send email to invite user");
            }
        }

        if (phoneNumber != null)
        {
            try
            {
                notifSvc.sendInvitationTextMessage(phoneNumber, message);
            }
            catch (NotificationServiceException e)
            {
                LOG.error("Couldn't send text", e);
                throw new InternalServerErrorException("Couldn't not send textmessage to invite user");
            }
        }

    }

    @Override
    public List<HouseholdDto> getPendingHouseholds(PrincipalEntity principal)
    {
        Preconditions.checkNotNull(principal);

        Account account = MAPPER.map(principal.getAccount(), Account.class);
        // This follows the same shape as getHouseholds but reads the pending set, and it has the
        // same cost of two extra queries per household.
        Set<Household> households = groupService.getPendingHouseholds(account);
        
        if(households == null)
            return new ArrayList<>();
        
        for(Household h : households)
            h.decrypt();

        List<HouseholdDto> householdDtos = new ArrayList<HouseholdDto>(households.size());
        MAPPER.mapAsCollection(households, householdDtos, HouseholdDto.class);
        
        for (HouseholdDto householdDto : householdDtos)
        {
            householdDto.setLeaseInformation(getLeaseInfo(principal, householdDto.getId()));
            householdDto.setPropertyInformation(getPropertyInformation(principal, householdDto.getId()));

        }
        
        return householdDtos;
    }

    @Override
    public void inviteToHousehold(PrincipalEntity principal, String householdId, UserReferenceSimpleDto userReference)
    {
        Account account = MAPPER.map(principal.getAccount(), Account.class);
        String accountId = userReference.getAccountId();
        String email = userReference.getEncryptedEmail();
        String phone = userReference.getEncryptedPhoneNumber();
        // The new-user path runs only when no accountId is given and no account matches the email
        // or phone. For example, with a null accountId and an email that already belongs to an
        // account, control goes to the else branch.
        if (Strings.isNullOrEmpty(accountId) && !accountDbService.accountsExist(email, phone))
        {
            // Here the email XOR phone rule fails with a 400 BadRequestException instead of the
            // IllegalArgumentException used in sendHouseholdInvitationToNewUser.
            if (!(email == null ^ phone == null))
                throw new BadRequestException("Must provide either an accountId, email, xor phone");

            InvitationDto invitation = new InvitationDto();
            invitation.setEmail(userReference.getEncryptedEmail());
            invitation.setPhoneNumber(userReference.getEncryptedPhoneNumber());

            sendHouseholdInvitationToNewUser(principal, householdId, invitation);
        }
        else
        {
            Optional<Account> invitedAccount = accountDbService.readAccountFromId(accountId);
            // The household is read as the inviter, and a null result gives 404. The message uses
            // getName here, while the new-user path uses the display name.
            Household household = groupService.read(account, householdId);
            if (household == null)
                throw new NotFoundException("household not found");
            String householdName = household.getName();

            // When the id lookup finds no account, the email lookup is tried before the phone
            // lookup. If neither finds one, the request fails with 404.
            if (!invitedAccount.isPresent())
            {
                if (!Strings.isNullOrEmpty(email))
                {
                    invitedAccount = Optional.fromNullable(accountDbService.readAccountFromEmailAddress(email));
                }
                else if (!Strings.isNullOrEmpty(phone))
                {
                    invitedAccount = Optional.fromNullable(accountDbService.readAccountFromPhoneNumber(phone));
                }

                if (!invitedAccount.isPresent()) throw new NotFoundException("User not found");
            }

            // The invite is recorded before any notification is attempted, so it stays in place
            // even if the notification fails.
            groupService.inviteToHousehold(account, householdId, invitedAccount.get().getId());
            // Any exception from re-reading the inviter or from sending is caught and only logged,
            // so the caller never sees a notification failure.
            try{
            Account inviter = accountDbService.readAccountFromId(account.getId()).get();            
            String name = getInviterName(inviter);
                // The notification goes out by text and in-app. Its buttons POST to this
                // household's join and leave endpoints, letting the invitee accept or decline from
                // the message.
                notifSvc.sendMessageToAllInList(MAPPER.map(invitedAccount.get(), Account.class), "DotCom Household Invitation",
                        String.format("Congrats! %s just invited you to join the '%s' household in DotCom!",name,householdName),
                        Lists.<sendMethod>newArrayList(sendMethod.TEXT, sendMethod.INAPP),
                        new ButtonDbObject(ButtonDbObject.Type.GOOD, "Join", "/groups/households/" + householdId + "/join",
                                ButtonDbObject.HttpVerb.POST),
                        new ButtonDbObject(ButtonDbObject.Type.BAD, "Don't Join", "/groups/households/" + householdId + "/leave",
                                ButtonDbObject.HttpVerb.POST));
            }catch(Exception e){
                LOG.error("Unable to send household invite to account {}", householdId);
            }
        }
    }

    /**
     * The name is used only when both name fields are non-null. An account with only a first name
     * is shown as "A friend".
     */
    private String getInviterName(Account inviter)
    {
        String name = "A friend";
        if (inviter.getEncryptedFirstName() != null && inviter.getEncryptedLastName() != null)
        {
            name = inviter.getEncryptedFirstName() + " " + inviter.getEncryptedLastName();
        }
        return name;
    }

    @Override
    public void deleteInvitation(PrincipalEntity principal, String householdId, String invitationId)
    {
        // There are no argument checks here, so a null principal fails with a NullPointerException
        // while mapping.
        Account account = MAPPER.map(principal.getAccount(), Account.class);
        groupService.deleteInvitation(account, householdId, invitationId);

    }
    
    @Override
    public void uploadProfileImage(PrincipalEntity account, String householdId, int contentLength,
            String fileExtension, InputStream inputStream)
    {
        // The household lookup is keyed by the caller's account id, and a null result is treated
        // as no access, giving 401.
        Household household = groupService.getHousehold(account.getAccount()
                .getId(), householdId);
        if (household == null)
        {
            throw new WebApplicationException(Status.UNAUTHORIZED);
        }
        
        // The new object is uploaded before the household is updated. If the update fails, the
        // household keeps its old key and the new object stays in the bucket.
        String key = s3Interface.upload(inputStream, contentLength, fileExtension);
        
        String oldImageLink = null;
        oldImageLink = household.getImageKey();
        
        household.setImageKey(key);
        groupService.updateHousehold(Account.fromDtoObject(account.getAccount()), householdId, household);
        
        // The old object is deleted only after the household points at the new key, so a reader
        // never sees a key whose object has already been removed.
        if (oldImageLink != null)
        {
            s3Interface.delete(oldImageLink);
        }
    }
    
    @Override
    public StreamingOutput downloadProfileImage(PrincipalEntity entity, String householdId)
    {        
        // A principal without an account is rejected with 400 before any lookup.
        if(entity.getAccount() == null)
        {
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        
        Household household = groupService.getHousehold(entity.getAccount()
                .getId(), householdId);
        if (household == null)
        {
            throw new WebApplicationException(Status.UNAUTHORIZED);
        }
        
        String key = household.getImageKey();
        
        // A null or empty key means no image and gives 404 immediately.
        if (!Strings.isNullOrEmpty(key))
        {
            // The download happens lazily, when the container writes the response after this
            // method has returned. An IOException at that point becomes 404.
            return new StreamingOutput()
            {
                @Override
                public void write(OutputStream output) throws WebApplicationException
                {
                    try
                    {
                        s3Interface.download(key, output);
                    }
                    catch (IOException e)
                    {
                        throw new WebApplicationException(Status.NOT_FOUND);
                    }
                }
            };
        }
        else
        {
            throw new WebApplicationException(Status.NOT_FOUND);
        }
    }
    
    @Override
    public void deleteProfileImage(PrincipalEntity entity, String householdId)
    {
        if (entity.getAccount() == null)
        {
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        Household household = groupService.getHousehold(entity.getAccount()
                .getId(), householdId);
        // The checks run in order: 400 when there is no account, 401 when the household is not
        // found for this account, and 400 when there is no image to delete.
        if(household == null)
        {
            throw new WebApplicationException(Status.UNAUTHORIZED);
        }
        else if(Strings.isNullOrEmpty(household.getImageKey()))
        {
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        else
        {
            String key = household.getImageKey();                       
            // The S3 object is removed before the key is cleared, so a failed delete leaves the
            // household still pointing at its image.
            s3Interface.delete(key);
            // The key is set to an empty string, which downloadProfileImage and deleteProfileImage
            // treat as no image through isNullOrEmpty.
            household.setImageKey("");
            groupService.updateHousehold(Account.fromDtoObject(entity.getAccount()), householdId, household);
        }
    }
}
