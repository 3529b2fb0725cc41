package com.fenrovex.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debit card transactions are settled instantly on charge, so this job does nothing.
 */
public class SettleDebitCardTransactions implements Job {

    private final static Logger LOG = LoggerFactory.getLogger(SettleDebitCardTransactions.class);

    /**
     * Implements Job directly instead of BatchJob, so it has no unique job name or shared batch
     * handling.
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LOG.info("Do nothing... we settle DC transactions instantly on charge.");
    }
}
