/*
 * Persists one row per named batch job, holding when its last run started and ended plus a
 * checkpoint, so that separate processes can agree whether a new run may start. A start time later
 * than the end time marks a run as in progress. shouldRun reads that pair and the one-minute
 * timeout to decide, and NewBatchJobState gives a first-time record that reads as finished.
 * Because @Id sits on a getter, JPA maps the getter/setter pairs rather than the fields, so the
 * logger field is not a column.
 */
package com.fenrovex.quartz.EmailBatches;

import com.fenrovex.utils.DateTimeUtil;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "marketing_batch_jobs")
public class BatchJobStateDBO {

	Logger log = LoggerFactory.getLogger(BatchJobStateDBO.class);

	/**
	 * Milliseconds; 60 * 1000 = 60000, so a run that started and has not finished is treated as
	 * abandoned one minute after its start time.
	 */
	public static long timeout = 60 * 1000;

	public String jobname;

	public Long starttime;

	public Long endtime;
	
	public Long checkpoint;
	
	public Long lastAccountHandled;

	/**
	 * Builds an unsaved record whose end time is read after its start time, so the pair normally
	 * satisfies start <= end and shouldRun returns true. The checkpoint starts at 0 and
	 * lastAccountHandled stays null.
	 */
	public static BatchJobStateDBO NewBatchJobState(String jobname) {
		BatchJobStateDBO bjso = new BatchJobStateDBO();
		bjso.setJobname(jobname);
		bjso.setStarttime(DateTimeUtil.nowUtc().getMillis());
		bjso.setCheckpoint(0L);
		bjso.setEndtime(DateTimeUtil.nowUtc().getMillis());
		return bjso;
	}

	@Id
	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public Long getStarttime() {
		return starttime;
	}

	public void setStarttime(Long starttime) {
		this.starttime = starttime;
	}

	public Long getEndtime() {
		return endtime;
	}

	public void setEndtime(Long endtime) {
		this.endtime = endtime;
	}

	public Long getCheckpoint() {
		return checkpoint;
	}

	public void setCheckpoint(Long checkpoint) {
		this.checkpoint = checkpoint;
	}

	
	public Long getLastAccountHandled() {
		return lastAccountHandled;
	}

	public void setLastAccountHandled(Long lastAccountHandled) {
		this.lastAccountHandled = lastAccountHandled;
	}

	public boolean shouldRun() {
		boolean result;
		log.info("should run?/t" + this.toString());
		// Both times must be non-null, because unboxing a null Long here throws
		// NullPointerException.
		if (starttime > endtime) {
			// Example: a start at 1030000 gives timeoutat 1090000 and blocks other
			// runners until the clock passes 1090000.
			long timeoutat = starttime + timeout;
			if (starttime > timeoutat) {
				// start lies beyond the timeout after the last end: inconsistent state.
				log.info("should run, last job in inconsistent state /t" + this.toString());
				log.info(String.format("\nlast:\t%d\ntout:\t%d\nstart:\t%d\n", endtime, timeoutat, starttime));
				log.info(String.format("\nlast:\t%s\ntout:\t%s\nstart:\t%s\n", new DateTime(endtime).toString(), new DateTime(timeoutat).toString(), new DateTime(starttime).toString()));
				result = true;
			} else if (System.currentTimeMillis() > timeoutat) {
				log.info("should run, last job timmed out /t" + this.toString());
				result = true;
			} else {
				// The run is still inside its minute, so this caller must back off.
				log.info("should NOT run, someone else might be running!/t" + this.toString());
				log.info(String.format("\nlast:\t%d\ntout:\t%d\nstart:\t%d\n", endtime, timeoutat, starttime));
				log.info(String.format("\nlast:\t%s\ntout:\t%s\nstart:\t%s\n", new DateTime(endtime).toString(), new DateTime(timeoutat).toString(), new DateTime(starttime).toString()));
				result = false;
			}
		} else {
			// last job has finished.
			log.info("should run!/t" + this.toString());
			// Start <= end, including the equal case, means the last run recorded its finish.
			result = true;
		}
		return result;
	}

	@Override
	public String toString() {
		return "BatchJobStateDBO [jobname=" + jobname + ", starttime=" + starttime + ", checkpoint=" + checkpoint + ", endtime=" + endtime + ", lastAccountHandled=" + lastAccountHandled + "]";
	}

}
