/*
 * Reports an exception as a system notification. It writes the stack trace to a temporary file,
 * reads it back as text, and builds a who/what/where/when/why message from the host, environment
 * and time. It then posts the message through a lazily created NotificationService and deletes the
 * file. IOException, NotificationServiceException and AuthorizationErrorException are caught and
 * printed, so none of them reach the caller.
 */
package com.fenrovex.utils;

import com.amazonaws.services.sns.model.AuthorizationErrorException;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionEmailer {

    /**
     * Shared across calls and created on first use, so one NotificationServiceImpl serves all
     * later reports.
     */
    private static NotificationService ns;
    private static final Logger LOG = LoggerFactory.getLogger(ExceptionEmailer.class);

    /*
     * WARNING - this posts a system notification on every call, so it can make a mess if it gets called in a loop.
     */
    public static void sendExceptionToEngineer(Exception e, String extraInfo) {
        // A null extraInfo becomes empty, so the why section prints nothing instead of the text
        // null.
        if (extraInfo == null) {
            extraInfo = "";
        }
        File tempFile = null;
        try {
            if (ns == null) {
                ns = new NotificationServiceImpl();
            }

            // write the stack trace to this file.
            tempFile = new File(String.format("error.%d.txt",DateTimeUtil.nowUtc().getMillis()));
            PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
            e.printStackTrace(pw);
            pw.close();
            // read the stack trace back from the file.
            String stacktrace = "";
            BufferedReader br = new BufferedReader(new FileReader(tempFile));
            String line;
            while ((line = br.readLine()) != null) {
                stacktrace += line + "\n";
            }
            br.close();

            DateTime dt = DateTimeUtil.nowEST();
            Environment env = EnvironmentHelper.getEnvironment();
            String DT = String.format("%d%d%d %d:%d:%d.%d", dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(), dt.getHourOfDay(),dt.getMinuteOfHour(), dt.getSecondOfMinute(),dt.getMillisOfSecond());
            String message;
            // LOCAL uses a fixed host label; other environments use the EC2 private address, which
            // itself falls back to a marker string off EC2.
            if(env==Environment.LOCAL){
                String privateid = "localmachine";
                message = String.format("who:%s\nwhat:%s\nwhere:%s\nwhen:%s\nwhy:\n%s\nfullStackTrace:\n%s",privateid,e.getMessage(),env.toString(),DT,extraInfo,stacktrace);
            }
            else{
                message = String.format("who:%s\nwhat:%s\nwhere:%s\nwhen:%s\nwhy:\n%s\nfullStackTrace:\n%s",EC2Props.getPrivateAddress(),e.getMessage(),env.toString(),DT,extraInfo,stacktrace);
            }
            String day = String.format("%d%d%d", dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth());
            String subject = String.format("Exception in Envrionment: %s on %s",env.toString(),day);

            // Posted before the file is deleted; if posting throws, the catch blocks below remove
            // the file.
            ns.postToSystemNotification(subject, message);
            LOG.info(message);
            LOG.info(tempFile.getAbsolutePath());
            Boolean delete = tempFile.delete();
            LOG.info(""+tempFile.exists());
            if (!delete){
                System.gc();
                LOG.info("couldnt delete"+ tempFile.getAbsolutePath());
            }

            tempFile.delete();
            LOG.info(""+tempFile.exists());
        } catch (IOException e1) {
            if (tempFile != null){
                tempFile.delete();
            }
            e1.printStackTrace();
        } catch (NotificationServiceException e1) {
            if (tempFile != null){
                tempFile.delete();
            }
            e1.printStackTrace();
        } catch (AuthorizationErrorException e1) {
            if (tempFile != null){
                tempFile.delete();
            }
            e1.printStackTrace();
        }
    }

}
