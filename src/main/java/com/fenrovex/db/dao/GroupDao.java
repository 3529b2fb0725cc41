/*
 * Stores and checks households for member accounts: creating, editing and listing them, moving
 * accounts through pending and full membership, attaching funding plans, and replacing lease,
 * property and invitation data. Each public method runs its database work inside a
 * HibernateTransactionWrapper, either as a lambda handed to one of the private execute helpers or
 * as an anonymous subclass whose customCode is run by execute. Access is checked against the
 * household's two account sets: getHouseholdIfAuthorized admits full and pending members, and
 * getHouseholdIfMember narrows that to full members. The shared Orika mapper copies between domain
 * objects and Hibernate DB objects in both directions.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.ContactDbObject;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.HouseholdDbStatusEnum;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.LeaseInformationDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.PropertyInformationDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.PropertyInformation;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class GroupDao {

	/**
	 * One mapper instance shared by every method, used both to build DB objects from incoming
	 * domain objects and to turn loaded DB objects into return values.
	 */
	private MapperFacade mapper = DomainDbObjectMapper.INSTANCE;

	/**
	 * The incoming household is copied over, but membership, funding plans, status, lease and
	 * property data are then overwritten, so those fields of the input never reach the database.
	 * The principal becomes the only member.
	 */
	public Household createHousehold(final Account principal, final Household household) {
		Household readHousehold = execute(Household.class, (session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = new HouseholdDbObject();
			mapper.map(household, householdDbObject);
			// Any members carried in the input are dropped, so the creator is the sole account in
			// the new household.
			householdDbObject.getAccounts().clear();
			householdDbObject.getAccounts().add(accountDbObject);
			// Funding plans named in the input are not attached; plans are linked one at a time
			// through addBillToHousehold.
			householdDbObject.getFundingPlans().clear();
			householdDbObject.setHouseholdStatus(HouseholdDbStatusEnum.APPROVED);
			householdDbObject.setCreateProperties();
			// Empty lease and property objects are attached from the start because
			// replaceLeaseInfo reads getContacts() from the existing lease object and needs one to
			// be present.
			householdDbObject.setLeaseInformation(new LeaseInformationDbObject());
			householdDbObject.setPropertyInformation(new PropertyInformationDbObject());
			session.save(householdDbObject);
			// The saved DB object is mapped back, so the caller sees the forced status, membership
			// and empty info objects rather than what it sent.
			return mapper.map(householdDbObject, Household.class);
		});
		return readHousehold;
	}

	/**
	 * @return whether the household notes were changed
	 */
	public Boolean updateHousehold(final Account principal, final String id, final Household household) {
		// Partial update: any of tagline, name, image key or notes left null in the input keeps
		// its stored value. Only full members pass the check; a pending member, or a household id
		// that does not exist, ends in UnauthorizedException. The returned flag is true only when
		// notes were supplied and differ from the stored notes. Stored "a" with input "a" gives
		// false, with input "b" gives true, and with null notes gives false, whatever happened to
		// the other fields.
		return new HibernateTransactionWrapper() {
			@Override
			public Boolean customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				boolean update = false;
				AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class,
						principal.getId());
				HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
				// Membership here is tested with contains, so it depends on how AccountDbObject
				// defines equality, whereas the private helpers compare ids.
				if (householdDbObject != null && householdDbObject.getAccounts() != null
						&& householdDbObject.getAccounts().contains(accountDbObject)) {
					if (household.getTagline() != null)
						householdDbObject.setTagline(household.getTagline());
					if (household.getName() != null)
						householdDbObject.setName(household.getName());
					if (household.getImageKey() != null)
						householdDbObject.setImageKey(household.getImageKey());
					if (household.getNotes() != null)
					{
						// The comparison must come before setNotes, otherwise the stored value
						// would already equal the input and the flag could never become true.
						if(!household.getNotes().equals(householdDbObject.getNotes()))
						{
							update = true;
						}
						householdDbObject.setNotes(household.getNotes());
					}
					session.save(householdDbObject);
					return update;
				} else {
					throw new UnauthorizedException(
							"Principal " + principal.getId() + " can't update household " + household.getId());
				}
			}
		}.execute(Boolean.class);

	}

	/**
	 * Full and pending members may both read; anyone else gets UnauthorizedException from
	 * getHouseholdIfAuthorized.
	 */
	public Household readHousehold(final Account principal, final String id) {
		Household household = execute(Household.class, (session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfAuthorized(id, session, accountDbObject);
			return mapper.map(householdDbObject, Household.class);
		});
		return household;
	}

	/**
	 * Returns only households in which the principal is a full member; pending invitations are
	 * listed by getPendingHouseholds.
	 */
	public Set<Household> getHouseholds(final Account principal) {
		Set<Household> households = execute(Set.class, (session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			// The entity name is built from the class's simple name for the HQL text. The where
			// clause keeps only joined rows whose account is the principal, so households with no
			// members never appear.
			Iterator<HouseholdDbObject> iter = session
					.createQuery(
							"select hh from " + HouseholdDbObject.class.getSimpleName() + " hh " + "left outer join hh.accounts acc "
									+ "where acc = :account")
					.setParameter("account", accountDbObject).iterate();
			// The HashSet drops repeated rows before mapping, so each household appears once in
			// the result.
			Set<HouseholdDbObject> householdDbObjects = new HashSet<>();
			while (iter.hasNext()) {
				householdDbObjects.add(iter.next());
			}
			Set<Household> householdSet = new HashSet<>();
			mapper.mapAsCollection(householdDbObjects, householdSet, Household.class);
			return householdSet;
		});
		return households;
	}

	/**
	 * Loads a household and verifies that the account is a member or a pending
	 * member of it.
	 * 
	 * @return the household, or null if it does not exist; otherwise throws an
	 *         {@link UnauthorizedException}
	 */
	private HouseholdDbObject getHouseholdIfAuthorized(String id, Session session, AccountDbObject accountDbObject) {
		// A missing household yields null rather than an exception, so callers that dereference
		// the result must handle that case themselves.
		HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
		if (householdDbObject == null)
			return null;
		// With no accounts collection at all, no one can be a member, so access is refused
		// outright.
		if (householdDbObject.getAccounts() == null) {
			throw new UnauthorizedException("Principal " + accountDbObject.getId() + " can't update household " + id);
		} else {
			// Ids are compared instead of using contains, so the caller may pass an
			// AccountDbObject that holds only an id, as getHouseHold does. Full members are
			// checked first, then pending members; the first match returns.
			for (AccountDbObject acct : householdDbObject.getAccounts()) {
				if (acct.getId().equals(accountDbObject.getId()))
					return householdDbObject;
			}
			for (AccountDbObject acct : householdDbObject.getPendingAccounts()) {
				if (acct.getId().equals(accountDbObject.getId()))
					return householdDbObject;
			}
			throw new UnauthorizedException("Principal " + accountDbObject.getId() + " can't update household " + id);
		}
	}

	/**
	 * Loads a household and verifies that the account is a full member of it.
	 * 
	 * @return the household, or null if it does not exist; otherwise throws an
	 *         {@link UnauthorizedException}
	 */
	private HouseholdDbObject getHouseholdIfMember(String id, Session session, AccountDbObject accountDbObject) {
		// Runs the broader check first, which already throws for outsiders and returns null for a
		// missing household. The second loop then rejects accounts that matched only as pending
		// members. An invited but not yet joined account reads lease data through getLeaseInfo but
		// is refused here by replaceLeaseInfo.
		HouseholdDbObject householdDbObject = getHouseholdIfAuthorized(id, session, accountDbObject);
		if (householdDbObject == null)
			return null;
		for (AccountDbObject acct : householdDbObject.getAccounts()) {
			if (acct.getId().equals(accountDbObject.getId()))
				return householdDbObject;
		}
		throw new UnauthorizedException("Principal " + accountDbObject.getId() + " can't update household " + id);
	}

	public void inviteToHousehold(final Account principal, final String id, final String invitedId) {
		// Existence is checked in the order household, principal, invitee, so the first missing
		// one decides the message. Only a full member may invite, and the invitee is added to the
		// pending set, from which joinHousehold can later promote it.
		execute((session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			AccountDbObject invitedAccount = (AccountDbObject) session.get(AccountDbObject.class, invitedId);
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else if (invitedAccount == null) {
				throw new EntityDoesNotExistException("Invited account not found");
			} else {
				if (householdDbObject.getAccounts().contains(accountDbObject)) {
					householdDbObject.getPendingAccounts().add(invitedAccount);
					session.update(householdDbObject);
				} else {
					throw new UnauthorizedException("Principal not authorized to invite for this household");
				}
			}
			return null;
		});
	}

	public void uninviteToHousehold(final Account principal, final String id, final String invitedId) {
		// Uses the same existence and full-member checks as inviteToHousehold. Removing an account
		// that is not pending leaves the set unchanged and raises no error.
		execute((session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			AccountDbObject uninvitedAccount = (AccountDbObject) session.get(AccountDbObject.class, invitedId);
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else if (uninvitedAccount == null) {
				throw new EntityDoesNotExistException("Invited account not found");
			} else {
				if (householdDbObject.getAccounts().contains(accountDbObject)) {
					householdDbObject.getPendingAccounts().remove(uninvitedAccount);
					session.update(householdDbObject);
				} else {
					throw new UnauthorizedException("Principal not authorized to invite for this household");
				}
			}
			return null;
		});

	}

	public void joinHousehold(final Account principal, final String id) {
		// Only an account already in the pending set can join. It is taken out of pending and put
		// into the full member set in one run, so it never sits in both.
		execute((session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else {
				if (householdDbObject.getPendingAccounts().contains(accountDbObject)) {
					householdDbObject.getPendingAccounts().remove(accountDbObject);
					householdDbObject.getAccounts().add(accountDbObject);
					session.update(householdDbObject);
				} else {
					throw new UnauthorizedException("Principal not authorized to join this household");
				}
			}
			return null;
		});
	}

	public void leaveHousehold(final Account principal, final String id) {
		// No authorization beyond both entities existing: the principal is removed from both sets.
		// An account that was in neither leaves the household unchanged, and a household whose
		// last member leaves is kept.
		execute((session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else {
				householdDbObject.getAccounts().remove(accountDbObject);
				householdDbObject.getPendingAccounts().remove(accountDbObject);
				session.update(householdDbObject);
			}
			return null;
		});
	}
	
	
	
	public void addBillToHousehold(final Account principal, final String id, final String billId)
	{
		// The principal must both manage the plan and be a full member of the target household.
		// The link is written on the funding plan, and it is the plan that is updated. A plan
		// already linked to another household is simply re-pointed.
		execute((session)  ->
		{
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.get(FundingPlanDbObject.class, billId);
			
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else if(fundingPlanDbObject == null) {
				throw new EntityDoesNotExistException("Funding plan " + billId + " not found");
			} 
			if(fundingPlanDbObject.getManager().equals(accountDbObject)) {
				if(householdDbObject.getAccounts().contains(accountDbObject)) {
					fundingPlanDbObject.setHousehold(householdDbObject);
					session.update(fundingPlanDbObject);
				} else {
					throw new UnauthorizedException("Cannot add bills to households of which the account is not a part of");
				}
			} else {
				throw new UnauthorizedException("Only a manager of a bill can add it to a household");
			}
			return null;
		});
	}
 
	
	/**
	 * Detaches a funding plan from its household by clearing the plan's
	 * household reference. Only the plan's manager may do this.
	 */
	
	public void removeBillFromHousehold(final Account principal, final String id, final String billId)
	{
		// The household id only has to name an existing household. It is not compared with the
		// plan's current household, and there is no membership check, only the manager check.
		execute((session)  ->
		{
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			FundingPlanDbObject fundingPlanDbObject = (FundingPlanDbObject) session.get(FundingPlanDbObject.class, billId);
			
			if (householdDbObject == null) {
				throw new EntityDoesNotExistException("Household not found");
			} else if (accountDbObject == null) {
				throw new EntityDoesNotExistException("Account not found");
			} else if(fundingPlanDbObject == null) {
				throw new EntityDoesNotExistException("Funding plan " + billId + " not found");
			} 
			if(fundingPlanDbObject.getManager().equals(accountDbObject)) {
				fundingPlanDbObject.setHousehold(null);
				session.update(fundingPlanDbObject);
			} else {
				throw new UnauthorizedException("Only a manager of a bill can remove it from a household");
			}
			return null;
		});
	}
	// Lease Information

	public LeaseInformation getLeaseInfo(final Account principal, final String id) {
		// Readable by full and pending members alike, unlike replaceLeaseInfo, which needs full
		// membership.
		return execute(LeaseInformation.class, session -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfAuthorized(id, session, accountDbObject);
			return mapper.map(householdDbObject.getLeaseInformation(), LeaseInformation.class);
		});
	}

	/**
	 * Runs as two separate wrapper executions, each loading the household again and repeating the
	 * full-member check. If the second run throws, the household keeps the empty lease object set
	 * by the first.
	 */
	public void replaceLeaseInfo(final Account principal, final String id, final LeaseInformation leaseInfoEdits) {
		// Clear out old lease information in its own transaction
		execute(session -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfMember(id, session, accountDbObject);
			LeaseInformationDbObject oldLeaseInfo = householdDbObject.getLeaseInformation();
			// Phone numbers are deleted before their contact and contacts before the lease, so
			// nothing still points at a row being deleted.
			for (ContactDbObject contact : oldLeaseInfo.getContacts()) {
				for (PhoneNumberDbObject ph : contact.getPhoneNumbers()) {
					session.delete(ph);
				}
				session.delete(contact);
			}
			// The household is pointed at a fresh empty lease before the old one is deleted, so it
			// never refers to the deleted object.
			householdDbObject.setLeaseInformation(new LeaseInformationDbObject());
			session.delete(oldLeaseInfo);
			return null;
		});
		// Insert new information
		execute(session -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfMember(id, session, accountDbObject);
			// The edits are mapped into a new DB object rather than merged into the existing one,
			// so every field comes from leaseInfoEdits.
			LeaseInformationDbObject newLeaseInfo = mapper.map(leaseInfoEdits, LeaseInformationDbObject.class);
			householdDbObject.setLeaseInformation(newLeaseInfo);
			session.update(householdDbObject);
			return null;
		});
	}

	// Property Information

	public PropertyInformation getPropertyInfo(final Account principal, final String id) {
		// Same access rule as getLeaseInfo: full or pending members may read.
		return execute(PropertyInformation.class, session -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfAuthorized(id, session, accountDbObject);
			return mapper.map(householdDbObject.getPropertyInformation(), PropertyInformation.class);
		});
	}

	public void replacePropertyInfo(final Account principal, final String id,
			final PropertyInformation propertyInformation) {
		// Unlike replaceLeaseInfo, the previous property object is not deleted; the household is
		// just pointed at a newly mapped one, in a single run.
		execute(session -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfMember(id, session, accountDbObject);
			PropertyInformationDbObject newPropInfo = mapper.map(propertyInformation,
					PropertyInformationDbObject.class);
			householdDbObject.setPropertyInformation(newPropInfo);
			session.update(householdDbObject);
			return null;
		});

	}

	/**
	 * Typed form: the wrapper's result is passed back as type T.
	 */
	private <T> T execute(Class<T> type, HibernateTransactionWrapper wrapper) {
		return wrapper.execute(type);
	}

	/**
	 * For work that returns nothing; Void.class is passed and the result dropped. Some methods
	 * call the typed form with Void.class directly, which has the same effect.
	 */
	private void execute(HibernateTransactionWrapper wrapper) {
		wrapper.execute(Void.class);
	}

	/**
	 * Returns the public views of the accounts that are members of the
	 * household with the given hhid, or an empty list if it does not exist.
	 */
	public List<AccountPublicView> getHouseHoldMembers(String hhid) {
		// Takes no principal and makes no access check. The household is looked up by id through a
		// criteria query, and only full members are listed; pending accounts are left out.
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				List<AccountPublicView> accounts = new ArrayList<AccountPublicView>();
				HouseholdDbObject hh = (HouseholdDbObject) hsession.createCriteria(HouseholdDbObject.class)
						.add(Restrictions.eq("id", hhid)).uniqueResult();
				if (hh == null)
					return accounts;
				else {
					Set<AccountDbObject> accountdbos = hh.getAccounts();
					// The list is presized to the member count, since it gets exactly one view per
					// account.
					accounts = new ArrayList<AccountPublicView>(accountdbos.size());
					for (AccountDbObject adbo : accountdbos) {
						// Each DB account is mapped to a full Account first and then reduced to
						// its public view, so only what fromAccount copies leaves this method.
						Account a = mapper.map(adbo, Account.class);
						accounts.add(AccountPublicView.fromAccount(a));
					}
					return accounts;
				}
			}

		}.execute(List.class);
	}

	/**
	 * Same query shape as getHouseholds but joined through pendingAccounts, so it lists households
	 * that have invited the principal but not yet been joined.
	 */
	public Set<Household> getPendingHouseholds(final Account principal) {
		Set<Household> households = execute(Set.class, (session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			Iterator<HouseholdDbObject> iter = session
					.createQuery(
							"select hh from " + HouseholdDbObject.class.getSimpleName() + " hh " + "left outer join hh.pendingAccounts acc "
									+ "where acc = :account")
					.setParameter("account", accountDbObject).iterate();
			Set<HouseholdDbObject> householdDbObjects = new HashSet<>();
			while (iter.hasNext()) {
				householdDbObjects.add(iter.next());
			}
			Set<Household> householdSet = new HashSet<>();
			mapper.mapAsCollection(householdDbObjects, householdSet, Household.class);
			return householdSet;
		});
		return households;
	}

	public void addInvitationToHousehold(final String id, final String invitationId) {
		// Loads both entities by id and appends the invitation to the household; no principal is
		// involved and no membership check is made here.
		execute(Void.class, (session) -> {
			HouseholdDbObject household = (HouseholdDbObject) session.get(HouseholdDbObject.class, id);
			InvitationDbObject invitation = (InvitationDbObject) session.get(InvitationDbObject.class, invitationId);
			household.getInvitations().add(invitation);
			session.update(household);
			return null;
		});
	}

	public void deleteInvitation(final Account principal, final String id, final String invitationId) {
		// Requires full membership. The invitation is removed and deleted only if it belongs to
		// this household; otherwise nothing changes and no error is raised. It is taken out of the
		// household's collection before the delete.
		execute(Void.class, (session) -> {
			AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, principal.getId());
			HouseholdDbObject householdDbObject = getHouseholdIfMember(id, session, accountDbObject);
			InvitationDbObject invitation = (InvitationDbObject) session.get(InvitationDbObject.class, invitationId);
			if (householdDbObject.getInvitations().contains(invitation)) {
				householdDbObject.getInvitations().remove(invitation);
				session.update(householdDbObject);
				session.delete(invitation);
			}
			return null;
		});
	}
	
	public Household getHouseHold(final String accountId, final String householdId) {
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// A transient account carrying only the id stands in for a loaded one; this works
				// because getHouseholdIfAuthorized matches members by id. Full and pending members
				// both pass.
				AccountDbObject account = new AccountDbObject();
				account.setId(accountId);
				HouseholdDbObject householdDbObject = getHouseholdIfAuthorized(householdId, session, account);
				return mapper.map(householdDbObject, Household.class);
			}

		}.execute(Household.class);
	}

}
