/*
 * Runs an hourly pass that sends a survey email to the owners of accounts with payments since the
 * stage's stored end time, then reports who was contacted. iexecute takes the current time as a
 * checkpoint. firstBill records that time on the handlefirstbill row, fetches payments whose
 * payOnTimestamp falls in the window, and picks the coupon or no-coupon survey for each account.
 * An account is surveyed only if it has no FirstBillTable row, and at most once per run; the
 * resulting map of id to variant becomes the report. The class reuses setCheckpoint and getName
 * from the daily job.
 */
package com.fenrovex.quartz.EmailBatches;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.quartz.BatchJob;
import com.fenrovex.utils.EmailFormatter;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class iSendMarketingEmailsHourly extends BatchJob {
    private static String jobname = "iSendMarketingEmailsHourly";
    NotificationService ns;
    Clock clock;

    /**
     * Passed to the coupon survey email and to the no-coupon survey email, respectively.
     */
    static String couponSurvey;
    static String nocouponSurvey;


    @Inject
    public iSendMarketingEmailsHourly(NotificationService ns,Clock clock){
        this.ns=ns;
        this.clock=clock;
    }

    public void iexecute(JobExecutionContext context) throws JobExecutionException {
            // One timestamp serves both as the saved checkpoint and as the upper end of the
            // payment window.
            Long checkpoint=clock.millis();
            Map<String, String> memberemailmap = new HashMap<>();
            firstBill(memberemailmap,checkpoint);
            sendToJake(memberemailmap);
    }

    private void sendToJake(Map<String, String> memberemailmap) {
        try {
            // When the map is empty, the report address is emailed only in PROD and every
            // environment gets a system notification; a non-empty map is emailed in every
            // environment.
            if (memberemailmap.isEmpty()) {
                if (EnvironmentHelper.getEnvironment() == Environment.PROD) {
                    // use this one ONLY for PROD
                    ns.emailOTP("reports@marketing-list.example", "Marketing Email Hourly/Survey List", "no emails today...thats probably a problem, tell robin");
                }
                //posted in every environment
                ns.postToSystemNotification(String.format("Marketing Email Hourly/Survey List %s", EnvironmentHelper.getEnvironment()), "no emails today...sams probably gonna tell robin");
            } else {
                if (EnvironmentHelper.getEnvironment() == Environment.PROD){
                    ns.emailOTP("reports@marketing-list.example",String.format("Marketing Email Hourly/Survey List %s",EnvironmentHelper.getEnvironment()),toCSV(memberemailmap));
                }
                //sent in every environment
                ns.emailOTP("reports@marketing-list.example",String.format("Marketing Email Hourly/Survey List %s",EnvironmentHelper.getEnvironment()),toCSV(memberemailmap));
            }
        } catch(NotificationServiceException e){
            // Failures go to ExceptionEmailer rather than being printed, and the run still ends
            // normally.
            ExceptionEmailer.sendExceptionToEngineer(e, "failed to 'send to jake' in iSendMarketingEmailsHourly");
        }
    }


    private String toCSV(Map<String,String> memberemailmap){
        // Same CSV layout as the daily job, except that each value names the survey variant sent.
        StringBuffer sb=new StringBuffer(memberemailmap.size());
        sb.append("USERS,EMAILSENT\n");
        for (String key:memberemailmap.keySet()){
            sb.append(String.format("%s,%s\n",key,memberemailmap.get(key)));
        }
        return sb.toString();
    }

    private void firstBill(Map<String, String> memberemailmap,Long checkpoint) {
        String myJobName="handlefirstbill";
        // Loaded before setCheckpoint below; the lower end of the payment window is this object's
        // endtime.
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        // 'checkpoint' is the current time and
        // the last time we checked in is endtime
        state.getCheckpoint();
        // Writes only the checkpoint; this method saves nothing else on the row.
        iSendMarketingEmailsDaily.setCheckpoint(myJobName,checkpoint,clock);
        List<PaymentDbObject> paymentsSinceLastRun=getpayments(state.endtime,checkpoint);

        // An account with several payments in the window is surveyed at most once per run. Nothing here
        // records the send in FirstBillTable, so repeats across runs depend on that table being updated
        // elsewhere.
        for (PaymentDbObject pdbo:paymentsSinceLastRun){
            AccountDbObject adbo=pdbo.getOwningAccount();
            if (!memberemailmap.containsKey(adbo.getId()) && !hasSendfirstEmail(adbo)) { //the user hasnt been sent the first bill email, so the survey is sent

                // Accounts whose coupon code matches a stored coupon get the coupon survey; all
                // others, including accounts with no coupon code, get the no-coupon survey.
                if (hasWurkCoupon(adbo)){
                    EmailFormatter.SubjectMessageObject smo=EmailFormatter.getSurveyCouponCodeEmail(iSendMarketingEmailsDaily.getName(adbo),couponSurvey);
                    // An empty send-method list is passed here, unlike the daily job's email and
                    // in-app list.
                    ns.sendMessage(Account.fromDbObject(adbo),smo.getSubject(),smo.getMessage(), new LinkedList<>());
                    // The value is the stage name plus a suffix that marks which survey variant
                    // went out.
                    memberemailmap.put(adbo.getId(),myJobName+"_WurkCoupon");
                }
                else {
                    EmailFormatter.SubjectMessageObject smo=EmailFormatter.getSurveyNoCouponEmail(iSendMarketingEmailsDaily.getName(adbo),nocouponSurvey);
                    ns.sendMessage(Account.fromDbObject(adbo),smo.getSubject(),smo.getMessage(), new LinkedList<>());
                    memberemailmap.put(adbo.getId(),myJobName+"_UserCoupon");
                }
            }

        }
    }

    /**
     * Restrictions.between is inclusive at both ends, so a payment timestamped exactly at endtime
     * or at checkpoint is fetched.
     */
    private List<PaymentDbObject> getpayments(Long endtime, Long checkpoint) {
       return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
              List<PaymentDbObject> payments= session.createCriteria(PaymentDbObject.class)
                        .add(Restrictions.between("payOnTimestamp",endtime,checkpoint))
                        .list();
                return payments;
            }
        }.execute(List.class);
    }

    /**
     * A match requires that a coupon row exists for the exact code and that its stored code equals
     * the input, ignoring case.
     */
    public static boolean hasWurkCoupon(AccountDbObject adbo) {
        String couponcode = adbo.getCouponCode();
        // Each call runs one exact-match query on the coupon table in its own transaction, once
        // for every payment that passes the checks in firstBill.
        Boolean contained = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                CouponDbObject cdbo = (CouponDbObject) session.createCriteria(CouponDbObject.class).add
                        (Restrictions.eq("couponCode", couponcode)).uniqueResult();
                if (cdbo==null){
                    return new Boolean(false);
                }
                // A null account coupon code does not match.
                if (cdbo.getCouponCode().equalsIgnoreCase(couponcode)) {
                    return new Boolean(true);
                }
                return new    Boolean(false);
            }
        }.execute(Boolean.class);
        return contained;
    }

    /**
     * Returns true only when a FirstBillTable row exists for this account and that row's user has
     * the same id.
     */
    private boolean hasSendfirstEmail(AccountDbObject adbo) {
        FirstBillTable fbt = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // uniqueResult throws if the account has more than one row.
                FirstBillTable fbt = (FirstBillTable) session.createCriteria(FirstBillTable.class)
                        .add(Restrictions.eq("user", adbo))
                        .uniqueResult();
                return fbt;
            }
        }.execute(FirstBillTable.class);
        if (fbt==null){//this entity does not exist, the user hasnt seen an email
            return false;
        }
        if (fbt.getUser().getId().equals(adbo.getId())){ //this user has seen the email
            return true;
        }
        return false; //just in case
    }


    @Override
    public String getUniqueJobName() {
        return jobname;
    }

    @Override
    public void doWork(JobExecutionContext context) throws JobExecutionException {
        // The whole run happens in iexecute, reached only through this override.
        this.iexecute(context);
    }
}
