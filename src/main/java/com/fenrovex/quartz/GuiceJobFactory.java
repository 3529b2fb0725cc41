package com.fenrovex.quartz;

import com.google.inject.Inject;
import com.google.inject.Injector;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Quartz job factory that builds each job through the Guice injector, so that jobs get their
 * dependencies injected.
 */
public class GuiceJobFactory implements JobFactory {

    private final Injector injector;

    @Inject
    public GuiceJobFactory(final Injector injector) {
        this.injector = injector;
    }

    @Override
    public Job newJob(final TriggerFiredBundle bundle, final Scheduler scheduler) throws SchedulerException {
        // Each fire asks the injector for the job class. An unscoped class gets a fresh instance
        // per fire, and a class Guice cannot build fails here with a Guice exception.
        return injector.getInstance(bundle.getJobDetail().getJobClass());
    }
}
