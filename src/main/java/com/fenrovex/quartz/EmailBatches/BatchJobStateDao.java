/*
 * Reads and updates BatchJobStateDBO rows by job name, with each static method running in its own
 * HibernateTransactionWrapper transaction. A job calls iShouldRun first, which claims the run by
 * stamping a new start time. It then calls finishjob, which writes the end time and checkpoint so
 * the next claim succeeds. getiState only reads, and any new record it builds is never saved.
 */
package com.fenrovex.quartz.EmailBatches;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchJobStateDao {

	static Logger log = LoggerFactory.getLogger(BatchJobStateDao.class);

	public static BatchJobStateDBO getiState(final String iName) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				BatchJobStateDBO ebj = (BatchJobStateDBO) session.createCriteria(BatchJobStateDBO.class).add(Restrictions.eq("jobname", iName)).uniqueResult();
				if (ebj == null) {
					ebj = BatchJobStateDBO.NewBatchJobState(iName);
				}
				return ebj;
			}

		}.execute(BatchJobStateDBO.class);
	}

	public static Boolean iShouldRun(final String jobname) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// The UPGRADE lock holds this row until the transaction commits, so concurrent
				// callers check and stamp the start time one at a time.
				BatchJobStateDBO ebj = (BatchJobStateDBO) session.createCriteria(BatchJobStateDBO.class).add(Restrictions.eq("jobname", jobname)).setLockMode(LockMode.UPGRADE).uniqueResult();
				if (ebj == null) {
					BatchJobStateDao.log.info("created new BatchJobStateDBO for  " + jobname);
					ebj = BatchJobStateDBO.NewBatchJobState(jobname);
				} else {
					BatchJobStateDao.log.info("got existing batchjobstateDBO for  " + jobname);
				}
				if (ebj.shouldRun()) {
					// A start time later than the stored end time makes every other caller's
					// shouldRun return false until finishjob runs or the timeout passes.
					ebj.setStarttime(System.currentTimeMillis());
					session.saveOrUpdate(ebj);
					return true;
				} else {
					return new Boolean(false);
				}
			}

		}.execute(Boolean.class);
	}

	/**
	 * Expects the row that iShouldRun saved; if no row exists, ebj is null and the setters throw.
	 */
	public static boolean finishjob(final String jobname, final long checkpoint, final long time) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				BatchJobStateDBO ebj = (BatchJobStateDBO) session.createCriteria(BatchJobStateDBO.class).add(Restrictions.eq("jobname", jobname)).uniqueResult();
				ebj.setEndtime(time);
				ebj.setCheckpoint(checkpoint);
				session.saveOrUpdate(ebj);
				return true;
			}

		}.execute(Boolean.class);

	}

}
