/*
 * Reads and writes user records through Hibernate, mapping between the stored UserDbObject and the
 * User domain type with the shared Orika mapper. Each query runs inside an anonymous
 * HibernateTransactionWrapper whose customCode receives the Hibernate Session and whose execute
 * call returns the result, typed by the class passed in. Exact lookups by id, email or phone are
 * reached through findUserXor, which insists on exactly one key. Free-text search enters at
 * getUser, which decides whether the input is a phone prefix or one to three names and then runs
 * case-insensitive prefix queries.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.csr.security.db.domain.UserDbObject;
import com.fenrovex.csr.security.domain.common.User;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDao {

	private static final Logger LOG = LoggerFactory.getLogger(UserDao.class);
	private MapperFacade facade = DomainDbObjectMapper.INSTANCE;

	@Inject
	public UserDao() {
	}

	/**
	 * A pk of zero marks a user that has never been stored; any other value fails with
	 * IllegalArgumentException before a transaction opens.
	 */
	public String createUser(final User user) {
		Preconditions.checkArgument(user.getPk() == 0,
				"UserDto must not have a pk in order to be created");

		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				UserDbObject userDbObject = new UserDbObject();
				facade.map(user, userDbObject);
				userDbObject.setCreateProperties();
				// The identifier returned by save is cast to String and is also written back onto
				// the mapped object before it is returned.
				String Id = (String) session.save(userDbObject);
				userDbObject.setId(Id);
				return Id;
			}
		}.execute(String.class);
	}

	/**
	 * The user's email must be non-empty and equal, by case-sensitive String.equals, to the email
	 * of the in-session user; a null in-session user fails with NullPointerException.
	 */
	public void updateUser(final User InSession, final User user) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(user.getEmail()),
				"User must have an email in order to be replaced");
		Preconditions.checkArgument(user.getEmail().equals(InSession.getEmail()),
				"The  being modified must match the email in session.");

		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// First, check if a dbObject exists
				UserDbObject userDbObject = (UserDbObject) session.get(UserDbObject.class,
						user.getUserId());
				// The row is looked up by getUserId, not by email, so a matching email with an
				// unknown id still ends in EntityDoesNotExistException.
				if (userDbObject == null) {
					throw new EntityDoesNotExistException("User with id " + user.getUserId()
							+ " doesn't exist");
				}
				return null;
			}
		}.execute(Void.class);
	}

	public Optional<User> readUserFromId(final String id) {
		Optional<User> returnUser = Optional.absent();

		// Optional.fromNullable turns the wrapper's null result for a missing row into
		// Optional.absent.
		returnUser = Optional.fromNullable(new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				UserDbObject userDbObject = (UserDbObject) session.createCriteria(UserDbObject.class)
						.add(Restrictions.idEq(id)).uniqueResult();
				if (userDbObject != null) {
					User user = facade.map(userDbObject, User.class);
					return user;
				}
				return null;
			}
		}.execute(User.class));

		return returnUser;

	}

	public void deleteUser(final String id) {
		// Only null is rejected here; an empty id reaches the lookup and ends as not found.
		Preconditions.checkArgument(id != null, "must have an id in order to delete");
		new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				UserDbObject userDbObject = (UserDbObject) session.get(UserDbObject.class, id);

				if (userDbObject == null) {
					session.getTransaction().commit();
					throw new EntityDoesNotExistException("User with id " + id + " doesn't exist");
				} else {
					session.delete(userDbObject);
				}
				return null;
			}
		}.execute(Void.class);
	}

	/**
	 * At least one of the two values must be non-null; a null value skips its query. The result is
	 * true when the two counts add up to more than zero, for example an email count of 0 and a
	 * phone count of 1.
	 */
	public boolean sExist(final String encryptedEmail, final String encryptedPhone) {
		Preconditions.checkArgument(encryptedEmail != null || encryptedPhone != null);

		return new HibernateTransactionWrapper() {
			// hibernate query and search

			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {

				try {
					Long total = 0L;
					if (encryptedEmail != null) {
						// The left join keeps users that have no additional addresses, so they can
						// still match on their primary address. A user can be counted once per
						// joined row, which only matters for the sum being above zero.
						Long count = (Long) session
								.createQuery(
										"select count(*) from "
												+ UserDbObject.class.getSimpleName()
												+ " ac "
												+ "left join ac.additionalEmailAddresses amas "
												+ "where ac.primaryEmailAddress.encryptedEmailAddress = :em or "
												+ "amas.encryptedEmailAddress = :em").setString("em",
										encryptedEmail).uniqueResult();
						total = total + count;
					}

					if (encryptedPhone != null) {
						Long count = (Long) session.createQuery(
								"select count(*) from " + UserDbObject.class.getSimpleName()
										+ " ac "
										+ "where ac.primaryPhoneNumber.encryptedPhoneNumber = :pn")
								.setString("pn", encryptedPhone).uniqueResult();

						total += count;
					}

					return total > 0;
				} catch (Exception e) {

					// Throwables.propagate rethrows unchecked exceptions and errors unchanged and
					// wraps checked ones in a RuntimeException.
					throw Throwables.propagate(e);
				}
			}
		}.execute(Boolean.class);
	}

	public User readUserFromEmailAddress(final String email) {
		User user = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// uniqueResult returns null when no row matches and throws
				// NonUniqueResultException when more than one does.
				UserDbObject user = (UserDbObject) session.createCriteria(UserDbObject.class, "a")
						.createAlias("a.email", "p")
						.add(Restrictions.eq("p.email", email)).uniqueResult();

				if (user == null) {
					return null;
				} else {
					return facade.map(user, User.class);
				}
			}
		}.execute(User.class);
		return user;
	}

	public User readUserFromPhoneNumber(final String encryptedPhoneNumber) {
		User user = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				UserDbObject user = (UserDbObject) session.createCriteria(UserDbObject.class)
						.createAlias("phone", "p")
						.add(Restrictions.eq("p.phone", encryptedPhoneNumber)).uniqueResult();

				if (user == null) {
					return null;
				} else {
					return facade.map(user, User.class);
				}
			}
		}.execute(User.class);
		return user;
	}

	// Finds a user by email or phone number and returns their user id
	public String findUser(final User principal, final String email, final String phone) {
		// No id is passed, so exactly one of email and phone must be non-null or findUserXor
		// rejects the call. A user that is not found gives null.
		User foundUser = findUserXor(principal, null, email, phone);
		if (foundUser != null) {
			return foundUser.getUserId();
		} else {
			return null;
		}
	}

	// Finds user based on their ID, email address, or phone number
	public User findUserXor(final User user, final String Id, final String encryptedEmail,
			final String encryptedPhoneNumber) {
		// Counts the non-null keys. Email plus phone gives 2 and all three null gives 0; both fail
		// the check below with IllegalArgumentException.
		int count = 0;
		count += Id != null ? 1 : 0;
		count += encryptedEmail != null ? 1 : 0;
		count += encryptedPhoneNumber != null ? 1 : 0;
		Preconditions.checkArgument(count == 1,
				"Only one can be provided: Id, email, or phoneNumber");

		// Finds user based on their ID
		if (Id != null) {
			return readUserFromId(Id).orNull();
		} else if (encryptedEmail != null) {
			// finds user based on their email
			return readUserFromEmailAddress(encryptedEmail);
		} else {
			// finds user based on their phone number
			return readUserFromPhoneNumber(encryptedPhoneNumber);
		}
	}

	/**
	 * Loads every user row without a filter and returns the stored objects without mapping them to
	 * User.
	 */
	private List<UserDbObject> getAllUsers() {
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				List<UserDbObject> out = (List<UserDbObject>) session
						.createCriteria(UserDbObject.class).list();
				return out;
			}

		}.execute(List.class);
	}

	/**
	 * Returns a User directly rather than an Optional, matching on the id property with an
	 * equality criterion.
	 */
	public User getUserById(final String id) {
		User matches = new HibernateTransactionWrapper() {

			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				UserDbObject acct = (UserDbObject) session.createCriteria(UserDbObject.class)
						.add(Restrictions.eq("id", id)).uniqueResult();
				User user = facade.map(acct, User.class);
				return user;
			}

		}.execute(User.class);
		return matches;
	}

	public List<User> getUser(String prefix) {
		// Every character outside A–Z, a–z and 0–9 is removed, so "(555) 123-4567" becomes
		// "5551234567" and is searched as a phone prefix. Input left empty, such as "--", does not
		// match the digit pattern and falls through to the name search.
		String clean = prefix.replaceAll("[^A-Za-z0-9]", "");

		if (clean.matches("\\d+")) {
			return getUserFromPhoneNumber(clean);
		} else {

			// maybe its a name
			if (prefix.matches(".*\\s+.*")) {
				// name. lets figure out first name, last name
				String[] names = prefix.trim().split("\\s+");

				// A string that contains only whitespace splits into one empty part rather than
				// into names.
				if (names.length == 1) {
					// A single word wrapped in whitespace, such as " Ann", also lands here because
					// the whitespace test runs on the untrimmed input.
					return getUserFromPartialName(prefix);
				} else if (names.length == 2) {
					// first, last
					return getUserFromPartialNames(names[0], names[1]);
				} else if (names.length == 3) {
					// first, middle, last: the middle name is ignored
					return getUserFromPartialNames(names[0], names[2]);
				} else {
					// With four or more parts the search returns null, not an empty list, after
					// handing the exception to ExceptionEmailer instead of throwing it.
					LOG.info("couldnt search for prefix\t" + prefix);
					Exception e = new Exception("too many names provided:\t" + prefix);
					ExceptionEmailer.sendExceptionToEngineer(e, "couldnt search for prefix");
					return null;

				}

			} else {
				// default guess
				return getUserFromPartialName(prefix);
			}

		}
	}

	/**
	 * Matches stored primary phone values starting with the given text, so "555" becomes the
	 * pattern "555%". Through getUser the text holds only digits, so it carries no LIKE wildcards.
	 */
	public List<User> getUserFromPhoneNumber(final String pnprefix) {
		List<User> matches = new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				List<UserDbObject> list = (List<UserDbObject>) session
						.createCriteria(UserDbObject.class)
						.createAlias("primaryPhoneNumber", "phonenumber")
						.add(Restrictions.like("phonenumber.encryptedPhoneNumber", pnprefix + "%"))
						.list();

				// convert the list of dbobjects to User objects
				List<User> s = facade.mapAsList(list, User.class);
				return s;
			}
		}.execute(List.class);
		return matches;
	}

	public List<User> getUserFromPartialName(String partial) {
		LOG.info("starting partial name search from\t" + partial);
		List<User> matches = new HibernateTransactionWrapper() {
			// These fields belong to the anonymous wrapper created on each call, so separate
			// searches never share them.
			List<UserDbObject> firstnamematches;
			List<UserDbObject> lastnamematches;
			Set<UserDbObject> toreturn;

			@Override
			public Object customCode(Session session) throws UnauthorizedException,
					EntityDoesNotExistException {

				// ilike is case-insensitive, so "ann" also matches a value starting with "Ann".
				firstnamematches = session.createCriteria(UserDbObject.class)
						.add(Restrictions.ilike("encryptedFirstName", partial + "%")).list();
				LOG.info("# of first name matches\t" + firstnamematches.size());
				lastnamematches = session.createCriteria(UserDbObject.class)
						.add(Restrictions.ilike("encryptedLastName", partial + "%")).list();
				LOG.info("# of last name matches\t" + lastnamematches.size());
				// The set merges users that match on both first and last name, judged by
				// UserDbObject's equals and hashCode; result order is not kept.
				toreturn = new HashSet<UserDbObject>();
				toreturn.addAll(firstnamematches);
				toreturn.addAll(lastnamematches);

				LOG.info("# of results in toreturn\t" + toreturn.size());

				List<User> s = facade.mapAsList(toreturn, User.class);

				LOG.info("# of s=" + s.size());
				return s;
			}
		}.execute(List.class);
		LOG.info("# of matches=" + matches.size());
		return matches;
	}

	/**
	 * A user is returned if either term matches either name field, so "Ann Lee" returns everyone
	 * whose first or last name starts with "Ann" or with "Lee", not only users matching both.
	 */
	public List<User> getUserFromPartialNames(String fname, String lname) {
		List<User> firstnamematches = getUserFromPartialName(fname);
		List<User> lastnamematches = getUserFromPartialName(lname);
		Set<User> toreturn = new HashSet<User>();
		toreturn.addAll(firstnamematches);
		toreturn.addAll(lastnamematches);

		// The list holds the merged set in HashSet iteration order, with duplicates already
		// removed by User's equals and hashCode.
		List<User> out = new ArrayList<User>(toreturn.size());

		for (User a : toreturn) {
			out.add(a);
		}
		return out;
	}

}
