/*
 * Quartz job that, when BatchJobStateDao allows a run, loads the dragnet records with status NEW,
 * validates and builds each one's export line through passOne, and gathers the decrypted lines of
 * passing records into one batch. persistAndUpdate encrypts the batch as a whole, writes it to a
 * local file, uploads it to S3 under an environment folder and deletes the file; passing records
 * are persisted only when it returns true. Once persistAndUpdate returns, true or false, the run
 * records its checkpoint with finishjob.
 */
package com.fenrovex.quartz.DragNet;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDao;
import com.fenrovex.security.service.SecurityService;
import com.fenrovex.security.service.impl.SecurityServiceImpl;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ExceptionEmailer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DragNetTaskPass implements Job
{
    private static final Logger LOG = LoggerFactory
	    .getLogger(DragNetTaskPass.class);
    private static String jobname = "NewUsersInLastInterval";
    public BatchJobStateDao dao;

    @Override
    public void execute(JobExecutionContext context)
	    throws JobExecutionException {

	LOG.info("should run?");
	if(iShouldRun())
	{
	    dao = new BatchJobStateDao();
	    SecurityService ss= new SecurityServiceImpl();
	    AccountDao adao = new AccountDao();
	    LOG.info("yes i should run!");
	    // Taken before the records are loaded, so the checkpoint marks the start of this run
	    // rather than its end.
	    long newCheckpoint = DateTimeUtil.nowUtc().getMillis();
	    List<DragNetDbObject> checkifthesehaveaddresses = DragNetDao.getAccounts();
	    LOG.info("size of nonsent accounts {}", checkifthesehaveaddresses.size());
	    StringBuilder sb = new StringBuilder(checkifthesehaveaddresses.size());
	    List<DragNetDbObject> passed = new ArrayList<DragNetDbObject>();
	    for(DragNetDbObject dbo : checkifthesehaveaddresses)
	    {
		AccountDbObject account = DragNetDao.getAccountDbo(dbo);
		LOG.info(dbo.toString());
		AccountPersonalInformation pi = adao.getAccountPersonalInfo(account.getId());
		// On success passOne replaces encryptedInfo and sets SENT in memory; a failing record
		// keeps NEW and stays out of the batch.
		if(dbo.passOne(account, pi, ss))
		{
		    LOG.info("{} passed", dbo.getAccount().getId());
		    passed.add(dbo);
		    // Each record that passes is added to the batch as one plaintext line and saved after the upload.
		    sb.append(String.format("%s\n", ss.decryptFromSymmetricKey(dbo.getEncryptedInfo())));
		}
		else
		{
		    LOG.info("{} invalid",dbo.getAccount().getId());
		}
	    }
	    // On false none of the passed records is handed to persist.
	    if(persistAndUpdate(sb, ss))
	    {
		for(DragNetDbObject dbo : passed)
		{
		    DragNetDao.persist(dbo);
		}
	    }
	    BatchJobStateDao.finishjob(jobname, newCheckpoint, DateTimeUtil.nowUtc().getMillis());
	}
	else
	    LOG.info("no i shouldn't run!");
    }
    
    public static Boolean persistAndUpdate(StringBuilder sb, SecurityService ss)
    {
	// The millisecond timestamp gives runs started at different milliseconds distinct file names
	// and S3 keys.
	String fname = String.format("dragnet_encrypted.%d.txt", DateTimeUtil.nowUtc().getMillis());
	try
	{
	    // PrintWriter reports write errors through checkError instead of throwing, so the
	    // IOException caught below can only come from FileWriter opening the file, which is
	    // created relative to the working directory.
	    PrintWriter pw = new PrintWriter(new FileWriter(fname));
	    String toEncrypt = sb.toString();
	    String toStore = ss.encryptToSymmetricKey(toEncrypt);
	    pw.append(toStore);
	    pw.flush();
	    pw.close();
	}
	catch (IOException e)
	{
	    ExceptionEmailer.sendExceptionToEngineer(e, "exception writing file that goes to dragnet");
	    return false;
	}
	// The upload runs only when the file was written.
	File f = new File(fname);
	AmazonS3Client s3client= new AmazonS3Client(new DefaultAWSCredentialsProviderChain());
	// Exceptions from putObject are not caught here; one would leave the local file and skip both
	// the persists and finishjob in execute.
	s3client.putObject(getBucketName(), getKey(fname), f);
	f.delete();
	return true;
    }
    private static String getKey(String fname)
    {
	// E.g. PROD with dragnet_encrypted.123.txt gives prod/dragnet_encrypted.123.txt; any
	// environment other than DEV, SANDBOX or PROD maps to local.
	Environment e = EnvironmentHelper.getEnvironment();
	String env;
	if(e == Environment.DEV)
	{
	    env = "dev";
	}
	else if(e == Environment.SANDBOX)
	{
	    env = "sand";
	}
	else if(e == Environment.PROD)
	{
	    env = "prod";
	}
	else
	{
	    env= "local";
	}
	return String.format("%s/%s",env, fname);
     }
    private static String getBucketName() {
	return "bhdragnetfiles";
    }
    private boolean iShouldRun() {
	return BatchJobStateDao.iShouldRun(jobname);
    }
}
