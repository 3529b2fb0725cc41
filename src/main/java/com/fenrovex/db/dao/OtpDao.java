/*
 * Finds the OTP request used to verify an account's primary phone number, or returns null when
 * that phone has none. A single wrapper call projects the account's primaryPhoneNumber
 * association, checks that its verification OTP request has a non-empty id, and loads that request
 * by id before converting it.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.domain.common.OtpRequest;
import com.google.common.base.Strings;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class OtpDao {

    public OtpRequest getOtpForPrimaryPhoneNumber(String accountId) {
        final String accountIdFinal = accountId;
        OtpRequest request = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // Get the primary phone number of the account
                PhoneNumberDbObject phoneNumber =
                        (PhoneNumberDbObject) session.createCriteria(AccountDbObject.class)
                                .add(Restrictions.eq("id", accountIdFinal))
                                .setProjection(Projections.property("primaryPhoneNumber"))
                                .uniqueResult();
                // Both a missing OTP request and one with a null or empty id lead to the null
                // branch, so session.load is only asked for a real id.
                if (phoneNumber.getVerificationOtpRequest() != null
                        && !Strings.isNullOrEmpty(phoneNumber.getVerificationOtpRequest().getId())) {
                    // Loaded by id and converted inside the same call, so the entity is read while
                    // the session that loaded it is open.
                    OtpRequestDbObject otpRequest =
                            (OtpRequestDbObject) session.load(OtpRequestDbObject.class, phoneNumber.getVerificationOtpRequest().getId());
                    return OtpRequest.fromDbo(otpRequest);
                } else {
                    return null;
                }
            }
        }.execute(OtpRequest.class);
        return request;
    }
}
