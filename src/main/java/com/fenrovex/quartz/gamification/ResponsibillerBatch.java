/*
 * Quartz Job whose execute method has an empty body, so each scheduled run returns at once.
 */
package com.fenrovex.quartz.gamification;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ResponsibillerBatch implements Job{

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// does nothing yet
	}

}
