/*
 * Loads coupons from a comma-separated resource file into the database, one line per coupon. Each
 * line becomes a CouponDbObject with two USD money amounts, and each coupon is saved in its own
 * Hibernate transaction only if no coupon with that code exists yet. Because existing codes are
 * skipped, running it again inserts only the new coupons. I/O errors are printed and stop the
 * load, but the coupons already saved stay committed.
 */
package com.fenrovex.utils.dbinit;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.MoneyDbObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CouponInit implements Runnable {

	@Override
	public void run() {
		File file = new File("src/main/resources/coupons/wurk");
	    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
	    	String line;
	    	while ((line = br.readLine())!=null){
	    		// Each line needs at least four fields. Field 0 is the code, which is lowercased.
	    		// Fields 1 to 3 must parse as ints, or the unchecked exception this throws ends
	    		// run.
	    		String[] splits = line.split(",");
	    		MoneyDbObject r1 = new MoneyDbObject(Integer.parseInt(splits[2]), CurrencyDbEnum.USD);
	    		MoneyDbObject r2 = new MoneyDbObject(Integer.parseInt(splits[3]), CurrencyDbEnum.USD);
	    		final CouponDbObject cdbo = new CouponDbObject(splits[0].toLowerCase(), Integer.parseInt(splits[1]), r1, r2);
	    		new HibernateTransactionWrapper() {
					@Override
					public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
						// The coupon code is the entity id, so idEq finds at most one row, and a
						// match means this coupon was loaded before.
						CouponDbObject cdbo2 = (CouponDbObject) session.createCriteria(CouponDbObject.class).add(Restrictions.idEq(cdbo.getCouponCode())).uniqueResult();
						if (cdbo2==null){
							session.saveOrUpdate(cdbo);
							return false;
						}else{
							// The result is only passed back through execute; the caller ignores
							// it.
							return new Boolean(true);
						}
					}
				}.execute(Boolean.class);
	    	}
	      
	    } catch (IOException e) {
	         e.printStackTrace();
	    }
	}

}
