package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.domain.common.Address;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * 
 * This class provides capabilities to persist the Address Object.
 * 
 */
public class AddressDao {

	public AddressDao() {

	}

	/**
	 * Saves the address as active and returns the stored copy.
	 * 
	 * @param address
	 *            - provides the address to save
	 * @return the saved address, or null if it could not be loaded
	 */
	public Address createAddress(final Address address) {
		// Each call runs in its own session and transaction opened by the wrapper; the result is
		// cast to the class passed to execute.
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				AddressDbObject toBeSaved = address.toDbo();
				// The caller's status is always overwritten, so a new address is never stored as
				// deleted.
				toBeSaved.setStatus(AddressDbObject.Status.ACTIVE);

				String id = (String) session.save(toBeSaved);
				// load returns a proxy and is not expected to return null, so the null branch
				// below is defensive; a missing row surfaces only when the proxy is first read.
				AddressDbObject savedAddress = (AddressDbObject) session.load(AddressDbObject.class, id);
				if (savedAddress != null)
					return Address.fromDbo(savedAddress);
				else
					return null;
			}
		}.execute(Address.class);
	}

	/**
	 * Returns all of the user's addresses: the billing addresses of the account's
	 * instruments, followed by the account's physical address.
	 * 
	 * @param accountId
	 */
	public List<Address> getAllAddresses(final String accountId) {

		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// Instruments without a billing address can contribute null entries to this
				// projection.
				List<AddressDbObject> addresses = session.createCriteria(InstrumentDbObject.class)
						.createAlias("account", "a").add(Restrictions.eq("a.id", accountId))
						.setProjection(Projections.property("billingAddress")).list();

				AddressDbObject primaryAddress = (AddressDbObject) session.createCriteria(AccountDbObject.class)
						.add(Restrictions.eq("id", accountId))
						.setProjection(Projections.property("physicalAddress")).uniqueResult();

				// Guards the list before the physical address is appended, so it always ends up
				// last.
				if (addresses == null)
					addresses = new ArrayList<AddressDbObject>();
				List<AddressDbObject> active = new ArrayList<AddressDbObject>();
				for (AddressDbObject address : addresses)
					if (address == null || !AddressDbObject.Status.DELETED.equals(address.getStatus()))
						active.add(address);
				addresses = active;
				if (primaryAddress != null && !AddressDbObject.Status.DELETED.equals(primaryAddress.getStatus()))
					addresses.add(primaryAddress);

				// Deleted addresses are filtered out here, as in readAddress.
				return Address.fromDboList(addresses);
			}
		}.execute(List.class);

	}

	/**
	 * Supports the deletion of an address. The address is not removed from the
	 * database but marked as deleted.
	 * 
	 * @param addressId
	 */

	public void deleteAddress(final String addressId) {

		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// get returns null for an unknown ID, which makes the next line throw instead of
				// silently doing nothing.
				AddressDbObject address = (AddressDbObject) session.get(AddressDbObject.class, addressId);
				// Soft delete: the row stays and readAddress treats it as absent.
				address.setStatus(AddressDbObject.Status.DELETED);
				session.save(address);
				return null;
			}
		}.execute(Void.class);
	}

	public void updateAddress(final Address address) {
		// update needs an existing identifier; without one Hibernate cannot tell which row to
		// overwrite.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(address.getId()),
				"Must have an address ID to know which address to update");
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// Overwrites every mapped column with the caller's values, including status, so a
				// full object is expected.
				session.update(address.toDbo());
				return null;
			}
		}.execute(Void.class);
	}

	public Address readAddress(final String addressId) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				AddressDbObject address = (AddressDbObject) session.get(AddressDbObject.class, addressId);
				// Deleted addresses read as null, the same as missing ones.
				if (address != null && !address.getStatus().equals(AddressDbObject.Status.DELETED))
					return Address.fromDbo(address);
				else
					return null;
			}
		}.execute(Address.class);
	}

}
