/*
 * Runs two command-line jobs end to end and then inspects what they left in S3 and in the
 * database: the log backup's main method and the survey-results job. Each test makes its own
 * inputs, either a temp log file or a fresh account, coupon and S3 object, so the results do not
 * depend on earlier runs.
 */
package com.fenrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.quartz.EmailBatches.iProcessSurveyResults;
import com.fenrovex.quartz.s3backups.iSynchWithS3;
import com.fenrovex.session.Users;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.hibernate.Session;
import org.junit.Test;

/** The command-line tools, run as their mains run them, against MariaDB and the S3 stand-in. */
public class ToolsTest {

    /**
     * One S3 client, built from the default AWS credential chain, both seeds the buckets and
     * checks what the jobs left there.
     */
    private final AmazonS3Client s3 = new AmazonS3Client(new DefaultAWSCredentialsProviderChain());

    @Test
    public void logBackupMovesGzFilesToS3() throws Exception {
        // The file goes into /tmp with a .log.gz suffix, and the assertions below rely on the
        // backup main picking up a file of that place and name pattern.
        final File log = File.createTempFile("tools-test", ".log.gz", new File("/tmp"));
        Files.write(log.toPath(), "a log".getBytes());
        iSynchWithS3.main(new String[0]);
        assertFalse(log.exists());
        // Five is the byte length of the text "a log" written above, so the uploaded object holds
        // the file's content under the key prefix plus the file name.
        assertEquals(5, s3.getObjectMetadata("bhlogs", "local/LOCALIPorEC2Propsdown/" + log.getName()).getContentLength());
    }

    @Test
    public void surveyResultsRewardEachListedUserOnce() throws Exception {
        final String coupon = "survey-" + UUID.randomUUID();
        final String accountId = Users.signUp().getAccount().getId();
        // The account stores the coupon code upper-cased, while the coupon row saved below keeps
        // the original lower-case id.
        Users.update("update AccountDbObject set couponCode = :c where id = :id", "c", coupon.toUpperCase(), "id", accountId);
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) {
                return session.save(new CouponDbObject(coupon, 10, new MoneyDbObject(1, CurrencyDbEnum.USD), new MoneyDbObject(5, CurrencyDbEnum.USD)));
            }
        }.execute(String.class);
        final String key = "LOCALActive/" + UUID.randomUUID() + ".txt";
        final File results = File.createTempFile("survey", ".txt");
        // The results list the account twice plus an id that matches no account, one per line, so
        // the job has to skip the unknown line and reward the duplicate only once.
        Files.write(results.toPath(), (accountId + "\n" + accountId + "\nno-such-user\n").getBytes());
        s3.putObject("bhsurveys", key, results);

        // The job is run directly with a null execution context.
        new iProcessSurveyResults().execute(null);

        assertFalse(s3.doesObjectExist("bhsurveys", key));
        final Object[] state = (Object[]) new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) {
                final AccountDbObject account = (AccountDbObject) session.get(AccountDbObject.class, accountId);
                final CouponDbObject claimed = (CouponDbObject) session.get(CouponDbObject.class, coupon);
                return new Object[] {account.isBhFunfundClaimed(), claimed.getClaimedInstancesAfterSurvey()};
            }
        }.execute(Object[].class);
        assertTrue((Boolean) state[0]);
        assertEquals("one reward although the user is listed twice", 1, state[1]);
    }
}
