/*
 * Makes a Quartz job run only when the database row for its name is not already marked as running,
 * using that row as a shared run flag. execute calls shouldRun, which first lets setUpJobIfNeeded
 * create the row already in the RUNNING state and otherwise flips an existing NOT_RUNNING row to
 * RUNNING. Only then does the subclass's doWork run, and markJobAsDone sets the row back to
 * NOT_RUNNING. Each step runs in its own HibernateTransactionWrapper transaction.
 */
package com.fenrovex.quartz;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.BatchJobDbObject;
import com.fenrovex.utils.DateTimeUtil;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/* Note: When BatchJob is used as base class, these constraints of 
 *     1. unique job names
 *     2. BatchJob schema being in sync with objects
 *     3. ensuring run once guarantee
 *   MUST be met
 * 
 */
public abstract class BatchJob implements Job {

    public abstract String getUniqueJobName();

    public abstract void doWork(JobExecutionContext context) throws JobExecutionException;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // When shouldRun is false, neither doWork nor markJobAsDone runs, so a row left RUNNING by
        // another execution is not reset here.
        if(shouldRun()) {
            try {
                doWork(context);
            }
            finally {
                // Resetting in finally keeps a failing doWork from leaving the row RUNNING, which
                // would make every later execution skip.
                markJobAsDone();
            }
        }
    }

    protected boolean shouldRun() {
        // A first run creates the row already RUNNING, so it proceeds without the state check
        // below.
        if(setUpJobIfNeeded()) {
            return true;
        }

        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
            EntityDoesNotExistException {

                // Hibernate's uniqueResult throws if several rows share the job name, which is why
                // job names must be unique.
                BatchJobDbObject batchJob = (BatchJobDbObject)session.createCriteria(BatchJobDbObject.class)
                        .add(Restrictions.eq("jobName", getUniqueJobName()))
                        .uniqueResult();

                // Only a NOT_RUNNING row is claimed; a RUNNING row returns false and the job is
                // skipped.
                if(BatchJobDbObject.State.NOT_RUNNING.equals(batchJob.getState())) {
                    batchJob.setState(BatchJobDbObject.State.RUNNING);
                    batchJob.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
                    session.update(batchJob);
                    return true;
                }
                return false;
            }
        }.execute(Boolean.class);
    }

    /*
     * Returns true if the job was setup by this call, else false.
     */
    protected Boolean setUpJobIfNeeded() {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
            EntityDoesNotExistException {

                BatchJobDbObject batchJob = (BatchJobDbObject)session.createCriteria(BatchJobDbObject.class)
                        .add(Restrictions.eq("jobName", getUniqueJobName()))
                        .uniqueResult();

                if(batchJob == null) {
                    BatchJobDbObject newBatchJob = new BatchJobDbObject();
                    newBatchJob.setJobName(getUniqueJobName());
                    newBatchJob.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
                    newBatchJob.setState(BatchJobDbObject.State.RUNNING);
                    session.save(newBatchJob);
                    return true;
                }

                return false;
            }
        }.execute(Boolean.class);
    }

    protected void markJobAsDone() {

        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
            EntityDoesNotExistException {
                BatchJobDbObject batchJob = (BatchJobDbObject)session.createCriteria(BatchJobDbObject.class)
                        .add(Restrictions.eq("jobName", getUniqueJobName()))
                        .uniqueResult();

                // Sets NOT_RUNNING whatever the current state, and refreshes the timestamp.
                batchJob.setState(BatchJobDbObject.State.NOT_RUNNING);
                batchJob.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
                session.update(batchJob);

                return null;
            }
        }.execute(Void.class);
    }

}
