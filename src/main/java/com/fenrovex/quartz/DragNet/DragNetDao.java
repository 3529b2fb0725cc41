/*
 * Runs three Hibernate operations on dragnet records, each inside its own
 * HibernateTransactionWrapper, whose customCode receives the open Session and whose execute call
 * is given the expected result class. persist saves or updates one record, getAccountDbo returns a
 * record's account, and getAccounts loads the records whose status is NEW.
 */
package com.fenrovex.quartz.DragNet;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class DragNetDao
{

    public static void persist(final DragNetDbObject dndbo)
    {
        new HibernateTransactionWrapper() {
    	    public Object customCode(Session s) throws UnauthorizedException,
    	    	EntityDoesNotExistException
                {
                    s.saveOrUpdate(dndbo);
                    return new Boolean(true);
                }
	}.execute(Boolean.class);
    }
    
    public static AccountDbObject getAccountDbo(final DragNetDbObject dbo)
    {
        return new HibernateTransactionWrapper() {
    	    @SuppressWarnings("unchecked")
    	    public Object customCode(Session s) throws UnauthorizedException,
    	    	EntityDoesNotExistException
                {
                    s.createCriteria(DragNetDbObject.class);
                    // toString concatenates every field, including the account, so the account is
                    // read while the session is still open.
                    dbo.toString();
                    return dbo.getAccount();
                }
	}.execute(AccountDbObject.class);
    }

    public static List<DragNetDbObject> getAccounts()
    {
	return new HibernateTransactionWrapper() {
	    public Object customCode(Session s) throws UnauthorizedException,
	    	EntityDoesNotExistException
	               {
		    	// "s" is the entity property backed by getS, not the Session variable.
		    	List<DragNetDbObject> list = s
		    		.createCriteria(DragNetDbObject.class)
			       	.add(Restrictions.eq("s", DragNetDbObject.Status.NEW)).list();
			// Each record's toString runs inside the transaction, so its fields, including the
			// account, are read before the session ends.
			for(DragNetDbObject dbo : list)
			    dbo.toString();
			return list;
	               }
	}.execute(List.class);
    }

}
