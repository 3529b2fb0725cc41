/*
 * Persists and looks up one account's credentials row through Hibernate, converting between the
 * Credentials domain type and CredentialsDbObject on the way in and out. Each public method first
 * checks its arguments with Guava preconditions. It then does its database work in the customCode
 * of an anonymous HibernateTransactionWrapper, which receives a Session, and returns what execute
 * yields for the Credentials class. Create and update tie the credentials to the passed account,
 * or require that the account they already carry has the same id. Lookups go by account id,
 * encrypted third-party user id or encrypted primary phone number, and the last two skip accounts
 * whose status is DELETED.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.google.common.base.Strings;

import javax.persistence.EntityNotFoundException;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CredentialsDao {
    /**
     * Inserts a new credentials row for the account. A null account or an empty account id fails
     * with IllegalArgumentException. Credentials already linked to an account must carry the same
     * non-empty id, else IllegalStateException: account "a1" with credentials owned by "a2" fails
     * before any database work. Credentials with no account are changed in place, so the caller's
     * object ends up holding this account.
     */
    public Credentials createCredentials(Account account, Credentials credentials) {
        Preconditions.checkArgument(credentials != null, "Credentials must be present.");
        Preconditions.checkArgument(account != null, "Account must not be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
        if (credentials.getAccount() == null) {
            credentials.setAccount(account);
        } else {
            Preconditions.checkState(!Strings.isNullOrEmpty(credentials.getAccount().getId()));
            Preconditions.checkState(account.getId().equals(credentials.getAccount().getId()));
        }

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // setCreateProperties runs before save so the stamped fields go into the insert,
                // and the result is rebuilt from the same saved db object.
                CredentialsDbObject credentialsDbObj = credentials.toDbObject();
                credentialsDbObj.setCreateProperties();
                session.save(credentialsDbObj);
                return Credentials.fromDbObject(credentialsDbObj);
            }
        }.execute(Credentials.class);
    }

    /**
     * Applies a partial update to the account's existing credentials row, so null fields in the
     * request leave stored values alone. Argument checks match createCredentials. Only the
     * password hash, the salt and the reset-password OTP request are considered, and any other
     * request field is ignored.
     */
    public Credentials updateCredentials(Account account, Credentials credentials) {
        Preconditions.checkArgument(credentials != null, "Credentials must be present.");
        Preconditions.checkArgument(account != null, "Account must not be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
        if (credentials.getAccount() == null) {
            credentials.setAccount(account);
        } else {
            Preconditions.checkState(!Strings.isNullOrEmpty(credentials.getAccount().getId()));
            Preconditions.checkState(account.getId().equals(credentials.getAccount().getId()));
        }

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // Finds the row through an inner join to the account id, and uniqueResult throws
                // if that account has more than one credentials row.
                CredentialsDbObject currentState = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", credentials.getAccount().getId()))
                        .uniqueResult();

                // A missing row raises the unchecked JPA EntityNotFoundException here, unlike the
                // EntityDoesNotExistException used by the read methods.
                if (currentState == null) {
                    throw new EntityNotFoundException("Could not find the credentials.");
                }
                // When the row has no account reference, a proxy for the account id is attached
                // with load, which need not query the database.
                if (currentState.getAccount() == null) {
                    AccountDbObject a = (AccountDbObject) session.load(AccountDbObject.class, credentials.getAccount().getId());
                    currentState.setAccount(a);
                }

                boolean changed = false;

                CredentialsDbObject requestChanges = credentials.toDbObject();

                // A field is copied only when the request value is non-null and differs by equals
                // from the stored one, so resending the same hash leaves changed false.
                if (requestChanges.getEncryptedHashedPassword() != null &&
                        !requestChanges.getEncryptedHashedPassword().equals(currentState.getEncryptedHashedPassword())) {
                    changed = true;
                    currentState.setEncryptedHashedPassword(requestChanges.getEncryptedHashedPassword());
                }

                if (requestChanges.getEncryptedSalt() != null &&
                        !requestChanges.getEncryptedSalt().equals(currentState.getEncryptedSalt())) {
                    changed = true;
                    currentState.setEncryptedSalt(requestChanges.getEncryptedSalt());
                }

                // The OTP request has three cases: with none stored, the new one is attached and
                // saved; with a different id stored, it is replaced and saved; with the same id,
                // the stored one absorbs the request through mergeWith and is merged. Only the
                // first two set changed, so a merge alone neither stamps update properties nor
                // updates the credentials row.
                if (requestChanges.getResetPasswordOtpRequest() != null) {
                    if (currentState.getResetPasswordOtpRequest() == null) {
                        currentState.setResetPasswordOtpRequest(requestChanges.getResetPasswordOtpRequest());
                        session.saveOrUpdate(currentState.getResetPasswordOtpRequest());
                        changed = true;
                    } else if (!currentState.getResetPasswordOtpRequest().getId().equals(requestChanges.getResetPasswordOtpRequest().getId())) {
                        currentState.setResetPasswordOtpRequest(requestChanges.getResetPasswordOtpRequest());
                        session.saveOrUpdate(currentState.getResetPasswordOtpRequest());
                        changed = true;
                    } else {
                        currentState.getResetPasswordOtpRequest().mergeWith(requestChanges.getResetPasswordOtpRequest());
                        session.merge(currentState.getResetPasswordOtpRequest());
                    }
                }

                if (changed) {
                    currentState.setUpdateProperties();
                    session.update(currentState);
                }

                return Credentials.fromDbObject(currentState);
            }
        }.execute(Credentials.class);
    }

    /**
     * Reads the credentials for an account id and throws EntityDoesNotExistException when no row
     * exists. The result's account is replaced with a proxy loaded by that same id.
     */
    public Credentials readCredentialsFromAccount(Account account) {
        Preconditions.checkArgument(account != null, "Account cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account ID cannot be null");

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                CredentialsDbObject creds = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", account.getId()))
                        .uniqueResult();
                if (creds == null) {
                    throw new EntityDoesNotExistException("Could not find the requested credentials.");
                }
                AccountDbObject accountDb = (AccountDbObject) session.load(AccountDbObject.class, account.getId());
                creds.setAccount(accountDb);
                return Credentials.fromDbObject(creds);
            }
        }.execute(Credentials.class);
    }

    /**
     * Looks up credentials by encrypted third-party user id among accounts not marked DELETED, and
     * returns null instead of throwing when none match. The account is attached from a second HQL
     * query that uses the same filters.
     */
    public Credentials readCredentialsFromThirdPartyId(String thirdPartyId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(thirdPartyId), "Third party ID must be present.");

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                CredentialsDbObject result = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
                        .createAlias("account", "a")
                        .setFetchMode("account", FetchMode.SELECT)
                        .add(Restrictions.eq("encryptedThirdPartyUserId", thirdPartyId))
                        .add(Restrictions.ne("a.status", AccountDbObject.Status.DELETED))
                        .uniqueResult();

                if (result == null) {
                    return result;
                }
                // Second query loads the owning account through the same third-party id. It
                // assumes that id maps to one credentials row of a non-deleted account, or
                // uniqueResult throws.
                Query hqlQuery = session.createQuery("SELECT account FROM CredentialsDbObject WHERE encrypted_third_party_user_id= ? AND account.status <> ?");
                hqlQuery.setString(0, thirdPartyId);
                hqlQuery.setParameter(1, AccountDbObject.Status.DELETED);
                AccountDbObject account = (AccountDbObject) hqlQuery.uniqueResult();
                result.setAccount(account);
                return Credentials.fromDbObject(result);
            }
        }.execute(Credentials.class);
    }

    /**
     * Finds the non-DELETED account whose primary phone's encrypted value matches exactly, then
     * that account's credentials. No matching account gives null, but a matching account with no
     * credentials row throws EntityDoesNotExistException. Only null input is rejected, so an empty
     * string still gets through.
     */
    public Credentials readCredentialsFromPrimaryPhoneNumber(final String encryptedPhoneNumber) {
        Preconditions.checkArgument(encryptedPhoneNumber != null);

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

                AccountDbObject accountObj = (AccountDbObject) session.createCriteria(AccountDbObject.class)
                        .createAlias("primaryPhoneNumber", "ph")
                        .add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPhoneNumber))
                        .add(Restrictions.ne("status", AccountDbObject.Status.DELETED))
                        .uniqueResult();

                if (accountObj == null) {
                    return null;
                }

                CredentialsDbObject result = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
                        .createAlias("account", "a")
                        .add(Restrictions.eq("a.id", accountObj.getId()))
                        .uniqueResult();

                if (result == null) {
                    throw new EntityDoesNotExistException("Could not find the Credentials");
                }

                // The account from the first query is attached, so the result carries the same
                // account object that matched the phone number.
                result.setAccount(accountObj);
                return Credentials.fromDbObject(result);
            }
        }.execute(Credentials.class);
    }
}
