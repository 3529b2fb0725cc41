/*
 * A Quartz job that grants survey rewards from text files stored in S3. After claiming the run
 * through BatchJobStateDao, it lists objects in the bucket under an environment-specific Active
 * prefix. It handles each key containing .txt in four steps: download it to the working directory,
 * read each line as an account id and reward that account in its own transaction, upload the file
 * under the Processed prefix, then delete the original. It then records the finish, with the
 * current time serving as both checkpoint and end time.
 */
package com.fenrovex.quartz.EmailBatches;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.fenrovex.db.HibernateSessionFactorySingleton;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountTransactionsDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.utils.EC2Props;
import com.fenrovex.utils.EnvironmentHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.hibernate.Session;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class iProcessSurveyResults implements Job {

	private static final Logger log = LoggerFactory.getLogger(iProcessSurveyResults.class);

	AmazonS3 s3client;

	String bucketName = "bhsurveys";

	String actives;

	String processed;

	public BatchJobStateDao dao;

	public static final String jobname = "iprocesssurveyresults";

	/**
	 * Runs at the start of every execute, because the S3 client and prefixes are needed before the
	 * run is claimed.
	 */
	private void init() {
		this.s3client = new AmazonS3Client(new DefaultAWSCredentialsProviderChain());
		this.actives = EnvironmentHelper.getEnvironment().toString() + "Active";
		this.processed = EnvironmentHelper.getEnvironment().toString() + "Processed";
		this.dao = new BatchJobStateDao();
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		init();
		if (ishouldrun()) {
			// A single listing call, so only the keys in that one S3 response are visited; S3
			// returns up to 1000 keys per response.
			ObjectListing ol = s3client.listObjects(bucketName, actives);
			for (S3ObjectSummary os : ol.getObjectSummaries()) {
				log.info(os.getKey());
				// Matches .txt anywhere in the key, not only at its end.
				if (os.getKey().contains(".txt")) {
					process(bucketName, os.getKey());
				}
			}
			// Makes the end time at least the start time, so the next shouldRun returns true. If
			// an exception escapes before this line, the row stays marked as running until the
			// one-minute timeout passes.
			BatchJobStateDao.finishjob(jobname, System.currentTimeMillis(), System.currentTimeMillis());

		}
	}

	private boolean ishouldrun() {
		return BatchJobStateDao.iShouldRun(jobname);
	}

	public void process(String bucket, String objectkey) {
		log.info("processing" + bucket + objectkey);
		File downloaded;
		try {
			// The steps run in order: the active object is deleted only after the copy is
			// uploaded. An IOException while reading skips both, leaving the file under Active for
			// a later run.
			downloaded = downloadToTmp(bucket, objectkey);

			processTmp(downloaded);
			moveToProcessed(downloaded);
			delteFromActive(bucket, objectkey);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void delteFromActive(String bucket, String objectkey) {
		s3client.deleteObject(bucket, objectkey);

	}

	private void moveToProcessed(File file) {
		String privateAddress = EC2Props.getPrivateAddress();
		String keyName = String.format("%s/%s/%s", processed, privateAddress, file.getName());
		log.info("keyName=" + keyName);
		s3client.putObject(new PutObjectRequest(bucketName, keyName, file));

	}

	
	
	private void processTmp(File file) throws FileNotFoundException, IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// Each line is one account id, and a failed reward does not stop the remaining lines.
			for (String line; (line = br.readLine()) != null;) {
				giveUserReward(line);
			}
		}
	}

	/**
	 * Returns true only when a reward is granted. Each call commits on its own, so earlier lines
	 * stay rewarded if a later one fails.
	 */
	private Boolean giveUserReward(final String line) {
		log.info("processing from file:" + line);
		final String username = line.trim();
		 Boolean result = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				AccountDbObject adbo = (AccountDbObject) session.get(AccountDbObject.class, username);
				if (adbo == null) {
					iProcessSurveyResults.log.info("couldn't process user:" + line);
					return new Boolean(false);
				}
				// A null flag counts as not yet claimed.
				if (Boolean.TRUE.equals(adbo.isBhFunfundClaimed())) {
					iProcessSurveyResults.log.info("already claimed bhfunfundcredits:" + line);
					return new Boolean(false);
				}
				String couponcode = adbo.getCouponCode();
				CouponDbObject cdbo = (CouponDbObject) session.get(CouponDbObject.class, couponcode.toLowerCase());
				if (cdbo != null) {
					// Enforces the coupon's cap: with 4 claimed and a maximum of 5 the count
					// becomes 5 and the reward proceeds, while at 5 the method returns false.
					if (cdbo.getClaimedInstancesAfterSurvey() < cdbo.getMaxInstances()) {
						cdbo.setClaimedInstancesAfterSurvey(cdbo.getClaimedInstancesAfterSurvey() + 1);
					} else {
						return new Boolean(false);
					}

				} else {
					return new Boolean(false);

				}
				// Records a settled payment for the coupon's survey reward, with the same account
				// as both owner and recipient.
				PaymentDbObject pdbo = new PaymentDbObject();
				pdbo.setOwningAccount(adbo);
				pdbo.setPayToDotComAccount(adbo);
				pdbo.setAmount(cdbo.getRewardAfterSurvey());
				pdbo.setStatus(PaymentDbObject.Status.SETTLED);
				pdbo.setCoupon(cdbo);
				pdbo.setCreateProperties();
				session.save(pdbo);

				// The account transaction created from the payment is what adjusts the balance.
				AccountTransactionsDbObject atdbo = pdbo.createAccountTransaction(adbo);
				session.save(atdbo);

				AccountBalanceDbObject abdbo = adbo.getBalance();
				abdbo.adjustByAccountTransaction(atdbo);
				session.update(abdbo);

				// Setting this flag makes any later file or rerun skip this account.
				adbo.setBhFunfundClaimed(true);
				session.update(adbo);

				session.update(cdbo);

				return new Boolean(true);

			}

		}.execute(Boolean.class);
		 return result;

	}

	private File downloadToTmp(String bucket, String objectkey) {
		GetObjectRequest gor = new GetObjectRequest(bucket, objectkey);
		// The relative file name is the object's own name, so the processed key keeps it.
		File f = new File(new File(objectkey).getName());
		s3client.getObject(gor, f);
		log.info("downloaded:" + objectkey + "\tto" + f.getAbsolutePath());
		return f;
	}

	/**
	 * Passes a null context, which execute never reads, then closes the session factory so that
	 * its connection pool lets the tool end.
	 */
	public static void main(String[] args) throws JobExecutionException {
		iProcessSurveyResults ipsr = new iProcessSurveyResults();
		ipsr.execute(null);
		HibernateSessionFactorySingleton.getSessionFactory().close();
	}

}
