/*
 * Runs a daily marketing email pass in six stages, then mails a CSV listing who was emailed. Each
 * stage emails accounts whose creation time falls in a window and that match one condition.
 * execute records a checkpoint for the parent job and calls the stages in a fixed order, passing
 * them one map of user id to stage name. Each stage has its own BatchJobStateDBO row:
 * setCheckpoint writes the run time, getNewCheckpoint gives the creation time of the last account
 * the stage handled, getAccounts fetches the window and updateAndPersist saves where the next run
 * should resume. Because the stages share the map, a user emailed by an earlier stage is skipped
 * by the later ones in the same run.
 */
package com.fenrovex.quartz.EmailBatches;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.EmailFormatter;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dependencies arrive through the injected constructor, and progress between runs is kept in
 * database rows rather than in instance fields.
 */
public class iSendMarketingEmailsDaily implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(iSendMarketingEmailsDaily.class);

    /**
     * Row name used both by iShouldRun and for the parent job's checkpoint in execute.
     */
    private static String jobname = "iSendMarketingEmailsDaily";

    private BillService bs;
    private NotificationService ns;
    /**
     * Channels passed to every sendMessage call in this job; the constructor fills in email and
     * in-app.
     */
    private List<NotificationService.sendMethod> sendVia;
    private Clock clock;

    BatchJobStateDao dao;

    @Inject
    iSendMarketingEmailsDaily(BillService bs, NotificationService ns, Clock clock){
        this.bs=bs;
        this.ns=ns;
        this.sendVia=new ArrayList<>();
        this.sendVia.add(NotificationService.sendMethod.EMAIL);
        this.sendVia.add(NotificationService.sendMethod.INAPP);
        this.clock=clock;
        dao=new BatchJobStateDao();
    }


    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException  {
        // Shared by all stages of one run, the map is keyed by account id and holds the name of
        // the stage that emailed that account; it also feeds the CSV report. Stage order therefore
        // sets priority: only the first stage to email a user records it, and later stages skip
        // anyone already in the map.
        Map<String,String> memberemailmap=new HashMap<>();
        if (iShouldRun()){
            LOG.info("i get to run");
            // Taken once per run, so the parent row and every stage row get the same checkpoint
            // value.
            Long checkpoint=clock.millis();

            //adds a checkpoint for this parent job
            setCheckpoint(jobname,checkpoint,clock);

            //get people who signed up and didnt fill out a house
            handleNoHouse(memberemailmap,checkpoint);

            //people who havent created a bill
            handleNoBill(memberemailmap,checkpoint);

            //people who havent created a bill in 2 weeks
            noactivity2week(memberemailmap,checkpoint);

            //people who havent created a bill in a month
            noactivityMonth(memberemailmap,checkpoint);

            //people with more than one bill after a month
            yesactivityMonth(memberemailmap,checkpoint);

            //people with more than one bill after two months
            yesactivity2Month(memberemailmap,checkpoint);

            //send the report
            sendToJake(memberemailmap);
        }
        else {
            // Nothing is written in this branch, so every stage resumes from its saved state on
            // the next run.
            LOG.info("wanted to run but i should run returned negative");
        }
    }

    /**
     * Delegates to the DAO's static check on the parent job's row.
     */
    private boolean iShouldRun(){
        return BatchJobStateDao.iShouldRun(jobname);
    }

    /**
     * Sends the CSV report of the emails sent
     * @param memberemailmap the users and the job that emailed them
     */
    private void sendToJake(Map<String,String> memberemailmap){
        // Runs after every stage has already saved its state, so a notification failure here loses
        // only the report, not the stages' progress.
        try {
            // An empty map means no stage emailed anyone this run, so a short text notice goes out
            // instead of a CSV holding only a header.
            if (memberemailmap.isEmpty()) {
                if (EnvironmentHelper.getEnvironment() == Environment.PROD) {
                    // use this one ONLY for PROD
                    ns.sendEmailInvite("reports@marketing-list.example", "Marketing Email Master List", "no emails today...thats probably a problem, tell robin");
                }
                //sent in every environment
                ns.sendEmailInvite("reports@marketing-list.example", String.format("Marketing Email Master List %s", EnvironmentHelper.getEnvironment()), "no emails today...sams probably gonna tell robin");
            } else {
                if (EnvironmentHelper.getEnvironment() == Environment.PROD){
                    ns.sendEmailInvite("reports@marketing-list.example",String.format("Marketing Email Master List %s",EnvironmentHelper.getEnvironment()),toCSV(memberemailmap));
                }
                //sent in every environment
                ns.sendEmailInvite("reports@marketing-list.example",String.format("Marketing Email Master List %s",EnvironmentHelper.getEnvironment()),toCSV(memberemailmap));
            }
        } catch(NotificationServiceException e){
            // The exception is printed and swallowed, so execute still returns normally.
            e.printStackTrace();

        }
    }

    /**
     * Converts the map of users to the job that emailed them into a CSV formatted string
     * @param memberemailmap map of user ids to the job that emailed them
     * @return CSV formatted string of all emails sent
     */
    private String toCSV(Map<String,String> memberemailmap){
        StringBuffer sb=new StringBuffer(memberemailmap.size());
        // One header row comes first, then one row per map entry in HashMap iteration order, which
        // is unspecified; for example {a1=handleNoBill} yields the header followed by
        // a1,handleNoBill.
        sb.append("USERS,EMAILSENT\n");
        for (String key:memberemailmap.keySet()){
            sb.append(String.format("%s,%s\n",key,memberemailmap.get(key)));
        }
        return sb.toString();
    }

    /**
     * Last stage: emails accounts that were created at least 60 days before the stored checkpoint
     * and have more than one bill, unless an earlier stage already emailed them this run.
     */
    private void yesactivity2Month(Map<String, String> memberemailmap,Long checkpoint) {
        // This has its own state row, separate from yesactivityMonth, so the month stage does not
        // move the start of this window.
        String myJobName="handleYesActivity60";
        // Read before setCheckpoint writes this run's time; endtime and the cutoff below both come
        // from the checkpoint field of this loaded object.
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        //adds a checkpoint for this job
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime=getNewCheckpoint(myJobName,checkpoint);
        Long endtime=state.checkpoint;
        // 5,184,000,000 ms is 60 × 86,400,000 ms; a stored checkpoint of 10,000,000,000 gives a
        // cutoff of 4,816,000,000, and only accounts created at or before it qualify.
        Long days60ago=state.checkpoint-5184000000L; //60 days ago
        //get all accounts created between the last handled account and the cutoff
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days60ago);
        // Starting from the resume point means an empty window leaves lastAccountHandled
        // unchanged.
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            // One bill lookup is made per account in the window, and two or more bills are needed;
            // exactly one bill does not count.
            if (bs.getBills(Account.fromDbObject(user).toDto()).size() > 1){
                if (!memberemailmap.containsKey(user.getId())) {
                    EmailFormatter.SubjectMessageObject smo = EmailFormatter.getYesActivity2MonthEmail(getName(user));
                    ns.sendMessage(Account.fromDbObject(user), smo.getSubject(), smo.getMessage(), sendVia);
                    memberemailmap.put(user.getId(), myJobName);
                }
            }
            // Every fetched account advances the resume point, including accounts not emailed
            // because the map already held them, so this stage will not reconsider them on a later
            // run.
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        // If anything in the loop throws, this save is skipped and the stage's resume point stays
        // where it was.
        updateAndPersist(state,starttime,endtime,latestaccount);
    }



    /**
     * Same shape as the 60-day stage, but with a 30-day cutoff and its own row; it runs first, so
     * a user who falls in both windows during one run receives only this stage's email.
     */
    private void yesactivityMonth(Map<String, String> memberemailmap,Long checkpoint) {
        String myJobName="handleYesActivity";
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        //adds a checkpoint for this job
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime=getNewCheckpoint(myJobName,checkpoint);
        Long endtime=state.checkpoint;
        // 2,592,000,000 ms is 30 × 86,400,000 ms.
        Long days30ago=state.checkpoint-2592000000L; //30 days ago
        //get all accounts created between the last handled account and the cutoff
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days30ago);
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            if (bs.getBills(Account.fromDbObject(user).toDto()).size() > 1){
                if (!memberemailmap.containsKey(user.getId())) {
                    EmailFormatter.SubjectMessageObject smo = EmailFormatter.getYesActivity1MonthEmail(getName(user));
                    ns.sendMessage(Account.fromDbObject(user), smo.getSubject(), smo.getMessage(), sendVia);
                    memberemailmap.put(user.getId(), myJobName);
                }
            }
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        updateAndPersist(state,starttime,endtime,latestaccount);
    }

    /**
     * Emails accounts created at least 14 days before the stored checkpoint that still have no
     * bills. It runs before the 30-day no-activity stage, which therefore skips anyone this stage
     * emails in the same run.
     */
    private void noactivity2week(Map<String, String> memberemailmap,Long checkpoint) {
        String myJobName="handleNoActivity14";
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        //adds a checkpoint for this job
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime=getNewCheckpoint(myJobName,checkpoint);
        Long endtime=state.checkpoint;
        // 1,209,600,000 ms is 14 × 86,400,000 ms; a stored checkpoint of 2,000,000,000 gives a
        // cutoff of 790,400,000.
        Long days14ago=state.checkpoint-1209600000L; //14 days ago
        //get all accounts created between the last handled account and the cutoff
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days14ago);
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            // The no-activity stages test isEmpty while the yes-activity stages test size() > 1,
            // so an account with exactly one bill matches neither.
            if (bs.getBills(Account.fromDbObject(user).toDto()).isEmpty()){
                if (!memberemailmap.containsKey(user.getId())) {
                    EmailFormatter.SubjectMessageObject smo = EmailFormatter.getNoActivity2WeeksEmail(getName(user));
                    ns.sendMessage(Account.fromDbObject(user), smo.getSubject(), smo.getMessage(), sendVia);
                    memberemailmap.put(user.getId(), myJobName);
                }
            }
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        updateAndPersist(state,starttime,endtime,latestaccount);
    }

    /**
     * Emails accounts created at least 30 days before the stored checkpoint that have no bills.
     * Its resume point is separate from the 14-day stage's, so an account emailed at 14 days can
     * be emailed again here on a later run.
     */
    private void noactivityMonth(Map<String, String> memberemailmap,Long checkpoint) {
        String myJobName="handleNoActivity30";
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        //adds a checkpoint for this job
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime=getNewCheckpoint(myJobName,checkpoint);
        Long endtime=state.checkpoint;
        // 2,592,000,000 ms is 30 days in milliseconds.
        Long days30ago=state.checkpoint-2592000000L; //begin 30 days ago
        //get all accounts created between the last handled account and the cutoff
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days30ago);
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            if (bs.getBills(Account.fromDbObject(user).toDto()).isEmpty()){
                if (!memberemailmap.containsKey(user.getId())) {
                    EmailFormatter.SubjectMessageObject smo = EmailFormatter.getNoActivity1MonthEmail(getName(user));
                    ns.sendMessage(Account.fromDbObject(user), smo.getSubject(), smo.getMessage(), sendVia);
                    memberemailmap.put(user.getId(), myJobName);
                }
            }
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        updateAndPersist(state,starttime,endtime,latestaccount);
    }

    /**
     * Emails accounts created at least 3 days before the stored checkpoint that have no bills,
     * skipping users the household stage already emailed this run.
     */
    private void handleNoBill(Map<String,String> memberemailmap,Long checkpoint) {
        String myJobName="handleNoBill";
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);

        //adds a checkpoint for this job
        setCheckpoint(myJobName,checkpoint,clock);

        // Gives the creation time of the last account this stage handled, or 0 on its first run,
        // which opens the window from the epoch.
        Long starttime=getNewCheckpoint(myJobName,checkpoint);


        Long endtime=state.checkpoint;
        // 259,200,000 ms is 3 × 86,400,000 ms.
        Long days3ago=state.checkpoint-259200000L; //begin 3 days ago
        //get all accounts created between the last handled account and 3 days ago
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days3ago);
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            // Bills are fetched through the service for each account, after converting the
            // database object to a DTO.
            if (bs.getBills(Account.fromDbObject(user).toDto()).isEmpty()){
                if(!memberemailmap.containsKey(user.getId())) {
                    EmailFormatter.SubjectMessageObject smo = EmailFormatter.getNoBillsCreatedEmail(getName(user));
                    ns.sendMessage(Account.fromDbObject(user), smo.getSubject(), smo.getMessage(), sendVia);
                    memberemailmap.put(user.getId(), myJobName);
                }
            }
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        updateAndPersist(state,starttime,endtime,latestaccount);
    }

    /**
     * First stage: emails accounts created at least 2 days before the stored checkpoint that have
     * no household. Unlike the later stages it does not consult the map, which is still empty when
     * this stage runs.
     */
    private void handleNoHouse(Map<String, String> memberemailmap,Long checkpoint) {
        String myJobName="handleNoHouse";

        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime=getNewCheckpoint(myJobName,checkpoint);


        Long endtime=state.checkpoint;
        // 172,800,000 ms is 2 × 86,400,000 ms; with a resume point of 1,000 and a stored
        // checkpoint of 200,000,000, the window is creation times in (1,000, 27,200,000].
        Long days2ago=state.checkpoint-172800000L;
        List<AccountDbObject> threedayoldaccounts= getAccounts(starttime,days2ago);
        Long latestaccount=starttime;
        for (AccountDbObject user:threedayoldaccounts){
            // An account with any household is not emailed, but it still advances the resume point
            // below.
            if (user.getHouseholds().isEmpty()){
                EmailFormatter.SubjectMessageObject smo=EmailFormatter.getNoHouseholdCreatedEmail(getName(user));
                ns.sendMessage(Account.fromDbObject(user),smo.getSubject(),smo.getMessage(),sendVia);
                memberemailmap.put(user.getId(),myJobName);
            }
            if (latestaccount<user.getCreatedTimestamp()){
                latestaccount=user.getCreatedTimestamp();
            }
        }
        updateAndPersist(state,starttime,endtime,latestaccount);
    }

    /**
     * Reads the stage row again and writes the run checkpoint a second time. Only the resume point
     * is returned; the state object the caller loaded earlier is the one that gets saved later.
     */
    private Long getNewCheckpoint(String myJobName,Long checkpoint) {
        BatchJobStateDBO state=BatchJobStateDao.getiState(myJobName);
        setCheckpoint(myJobName,checkpoint,clock);

        Long starttime;
        // A null lastAccountHandled means the stage has never saved progress, so the window starts
        // at 0 and covers every account created up to the cutoff.
        if (state.getLastAccountHandled()!=null){
            starttime=state.getLastAccountHandled();
        }
        else{
            starttime=0L;
        }
        return starttime;
    }


    /**
     * The query excludes starttime and includes endtime of createdTimestamp. If starttime is greater than
     * endtime, nothing is returned.
     */
    private List<AccountDbObject> getAccounts(Long starttime,Long endtime){
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // gt on the lower bound keeps the last handled account from being fetched again,
                // while le on the upper bound includes an account created exactly at the cutoff.
                List<AccountDbObject> accountDbos=session.createCriteria(AccountDbObject.class)
                        .add(Restrictions.gt("createdTimestamp", starttime))
                        .add(Restrictions.le("createdTimestamp", endtime))
                        .list();
                // Mapping each account once here loads, inside the session, the associations that
                // the stages read after it closes (households, and Account.fromDbObject again).
                accountDbos.forEach(Account::fromDbObject);
                return accountDbos;
            }
        }.execute(List.class);
    }

    /**
     * Public and static so the hourly job can use it too. It upserts the row named iname, creating
     * it through NewBatchJobState when it is missing, sets that row's checkpoint and saves it in
     * its own transaction.
     */
    public static void setCheckpoint(String iname, Long checkpoint, Clock clock){
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // uniqueResult throws if two rows share this jobname, so each name must have at
                // most one row.
                BatchJobStateDBO ebj = (BatchJobStateDBO) session.createCriteria(BatchJobStateDBO.class)
                        .add(Restrictions.eq("jobname", iname))
                        .uniqueResult();
                if (ebj==null){
                    ebj= BatchJobStateDBO.NewBatchJobState(iname);
                }
                ebj.setCheckpoint(checkpoint);
                session.saveOrUpdate(ebj);
                return true;
            }
        }.execute(Boolean.class);
    }

    /**
     * Saves a stage's progress: starttime is the resume point used in this run, endtime records
     * when the stage finished, and lastAccountHandled becomes the lower bound for the next run.
     */
    private void updateAndPersist(BatchJobStateDBO state, Long starttime,Long endtime,Long latestaccount){
        state.setStarttime(starttime);
        state.setEndtime(clock.millis());
        state.setLastAccountHandled(latestaccount);
        // state was loaded before setCheckpoint wrote this run's time, so copying the stored
        // checkpoint onto it keeps saveOrUpdate from writing back the value it was loaded with.
        state.setCheckpoint(BatchJobStateDao.getiState(state.getJobname()).getCheckpoint());
        new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                session.saveOrUpdate(state);
                return new Boolean(true);
            }
        }.execute(Object.class);
    }


    /**
     * Builds a first name plus last initial, so First and Last give "First L". A null last name,
     * or an empty one, makes substring throw. The hourly job reuses this method.
     */
    public static String getName(AccountDbObject dbo){
        String firstname=dbo.getEncryptedFirstName();
        String lastname=dbo.getEncryptedLastName();
        String lastInitial=lastname.substring(0,1);
        return String.format("%s %s",firstname,lastInitial);
    }


}
