/*
 * Builds the default Quartz scheduler, makes it create job instances through a GuiceJobFactory
 * taken from the application's injector, registers each cron job with its trigger, and starts it.
 * Registration happens in the constructor before start. A shutdown hook stops the scheduler when
 * the JVM exits, so the scheduler field is shared between the constructor and that hook.
 */
package com.fenrovex.quartz;

import com.fenrovex.DotComApplication;
import com.fenrovex.quartz.EmailBatches.iSendMarketingEmailsDaily;
import com.fenrovex.quartz.autocharge.AutoChargeBillPayersTask;
import com.fenrovex.quartz.invoicealert.UpcomingInvoiceAlertJob;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.base.Throwables;

import java.util.TimeZone;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzRunner {

    private static final Logger LOG = LoggerFactory.getLogger(QuartzRunner.class);

    private Scheduler scheduler;

    public QuartzRunner() throws SchedulerException {
        try {
            scheduler = StdSchedulerFactory.getDefaultScheduler();

            // The job factory is set before any job is scheduled or the scheduler is started, so
            // every fired job is obtained from the injector's factory.
            scheduler.setJobFactory(DotComApplication.createInjector(EnvironmentHelper.getEnvironment(), false)
                    .getInstance(GuiceJobFactory.class));

            // The settle-debit-card and hourly-marketing adders register nothing, so six jobs are
            // scheduled in all, two of them for the auto-charge task.
            addSettleDebitCardJob(scheduler);

            addSettleAchTxns(scheduler);

            addDailyMarktingEmailsSend(scheduler);

            addHourlyMarketingEmailSend(scheduler);
            
            addBillPaymentCall(scheduler);

            addAutoChargeJob(scheduler);

            addUpcomingInvoiceAlertJob(scheduler);

            scheduler.start();
        } catch (SchedulerException e) {
            // Throwables.propagate rethrows the SchedulerException wrapped in a RuntimeException,
            // so a failed setup aborts construction and the shutdown hook is never added.
            Throwables.propagate(e);
        }

        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override public void run() {
                try {
                    LOG.info("Shutting down...");
                    // Passing true waits for currently executing jobs to finish before returning.
                    scheduler.shutdown(true);
                    LOG.info("Shut down");
                } catch (SchedulerException e) {
                    Throwables.propagate(e);
                }
            }
        });
    }
    
    private void addUpcomingInvoiceAlertJob(Scheduler scheduler) throws SchedulerException {
    	// Job keys are name plus group, and every job here uses the group cron, so each name must
    	// differ or scheduleJob fails on the duplicate key.
    	JobDetail job = JobBuilder.newJob(UpcomingInvoiceAlertJob.class)
                .withIdentity(UpcomingInvoiceAlertJob.class.getSimpleName(), "cron")
                .build();
        // Quartz cron fields are seconds, minutes, hours, day of month, month and day of week, so
        // this fires at 10:00:00 every day in the MST zone.
        String chronexp = "0 0 10 * * ?";
        // Trigger keys also combine name and group; names such as once_daily and auto_charge
        // repeat in this file, but their groups differ, so the keys stay unique.
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("once", "daily")
                .withSchedule(CronScheduleBuilder.cronSchedule(chronexp).inTimeZone(TimeZone.getTimeZone("MST")))
                .build();
        scheduler.scheduleJob(job, trigger); 
        
    }
    
	private void addAutoChargeJob(Scheduler scheduler) throws SchedulerException {
		JobDetail job = JobBuilder.newJob(AutoChargeBillPayersTask.class)
                .withIdentity(AutoChargeBillPayersTask.class.getSimpleName() + "_eight_am", "cron")
                .build();
        String chronexp = "0 0 08 * * ?";
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("auto_charge", "eight_am")
                .withSchedule(CronScheduleBuilder.cronSchedule(chronexp).inTimeZone(TimeZone.getTimeZone("MST")))
                .build();
        scheduler.scheduleJob(job, trigger); 
        
        JobDetail job2 = JobBuilder.newJob(AutoChargeBillPayersTask.class)
                .withIdentity(AutoChargeBillPayersTask.class.getSimpleName() + "_three_pm_est", "cron")
                .build();
        String chronexp2 = "0 31 15 * * ?";
        Trigger trigger2 = TriggerBuilder.newTrigger()
                .withIdentity("auto_charge", "three_pm_est")
                .withSchedule(CronScheduleBuilder.cronSchedule(chronexp2).inTimeZone(TimeZone.getTimeZone("EST")))
                .build();
        scheduler.scheduleJob(job2, trigger2); 
	}
	
	// currently schedules no job
	private void addSettleDebitCardJob(Scheduler schedule) throws SchedulerException {
	}
	
	private void addBillPaymentCall(Scheduler schedule) throws SchedulerException {
	    JobDetail job = JobBuilder.newJob(RequestBillPaymentTask.class)
	            .withIdentity("RequestBillPaymentTask", "cron")
	            .build();
	    // The minute field 15/45 starts at 15 and steps by 45; the next step, 60, is past 59, so
	    // this fires once an hour at minute 15.
	    String chronexp = "0 15/45 * * * ?";
	    Trigger trigger = TriggerBuilder.newTrigger()
	            .withIdentity("twice", "hourly")
	            .withSchedule(CronScheduleBuilder.cronSchedule(chronexp).inTimeZone(TimeZone.getTimeZone("MST")))
	            .build();
	    
	    schedule.scheduleJob(job, trigger);
	}
	
	private void addSettleAchTxns(Scheduler scheduler) throws SchedulerException {
	    JobDetail job = JobBuilder.newJob(SettleAchTransaction.class)
	            .withIdentity("SettleAchTransaction", "cron")
	            .build();
	    Trigger trigger = TriggerBuilder.newTrigger()
	            .withIdentity("once_daily", "daily")
	            .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(8, 1).inTimeZone(TimeZone.getTimeZone("MST")))
	            .build();
	    scheduler.scheduleJob(job, trigger);
	}
	
	private void addDailyMarktingEmailsSend(Scheduler scheduler) throws SchedulerException {
        JobDetail job = JobBuilder.newJob(iSendMarketingEmailsDaily.class)
                .withIdentity("sendMarketingEmailsDaily", "cron")
                .build();
        // The seventh field is the optional year, and 1/1 in the day-of-month field matches every
        // day starting from the first.
        String chronexp = "0 0 8 1/1 * ? *"; // daily at 8am MST
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("once_daily", "marketing")
                .withSchedule(CronScheduleBuilder.cronSchedule(chronexp).inTimeZone(TimeZone.getTimeZone("MST")))
                .build();
        scheduler.scheduleJob(job, trigger); 
    }
	
	// currently schedules no job
	private void addHourlyMarketingEmailSend(Scheduler scheduler) throws SchedulerException {
	}
	
}
