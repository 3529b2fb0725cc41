/*
 * Runs as a Quartz job that credits referrers and recomputes each player's badge levels, using a
 * time window taken from the trigger's fire times. execute stores that window in starttime and
 * checkpointend, calls populateReferrals, and then calls updatebadges. populateReferrals finds the
 * accounts created in the window, resolves each account's referral code to the referring account,
 * and adds one to that referrer's referral counter on its game state. updatebadges then reads
 * every game state, turns its counters into badge levels, notifies the player when a level
 * changes, saves the badge row, and sets the account's public status to the highest level. Other
 * helpers compute bill-payment, household, peer-payment, point and streak-expiry results against
 * the same window fields. Each database step runs in its own HibernateTransactionWrapper call.
 */
package com.fenrovex.quartz.gamification;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountPublicViewDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.SplitRuleStatusEnum;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDao;
import com.fenrovex.quartz.gamification.gamebadgesDBO.Level;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Quartz job whose per-run state lives in instance fields: the window bounds and the
 * notification service, both reset at the start of execute.
 */
public class GamificationBatchJobs implements Job {
	public BatchJobStateDao dao;

	static public final String jobname = "iprocesssurveyresults";
	
	public static Logger log = LoggerFactory
			.getLogger(GamificationBatchJobs.class);

	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	public static long daytimeout = 1000 * 60 * 60 * 24;
	/**
	 * One week in milliseconds: 86,400,000 * 7 = 604,800,000. This still fits in an int, so the
	 * int arithmetic does not overflow before widening to long.
	 */
	public static long weektimeout = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Inclusive lower bound of the run window in epoch milliseconds. execute sets it, and
	 * inInterval, tribill and the streak-expiry checks read it.
	 */
	public long starttime;
	/**
	 * Inclusive upper bound of the run window. It is Long.MAX_VALUE when there is no previous fire
	 * time.
	 */
	public long checkpointend;

	/**
	 * Replaced on every run by init. letuserknowandemail sends badge messages through it.
	 */
	private NotificationService notificationService;

	/**
	 * Converts AccountDbObject rows into the domain Account that the notification service takes.
	 */
	private MapperFacade dbmapper = DomainDbObjectMapper.INSTANCE;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Must run before updatebadges, because badge changes are reported through
		// notificationService.
		init();
		// The window runs from the trigger's previous fire time up to just before this fire time,
		// so each run sees only records created since the last run; without a previous fire it
		// covers every record ever created.
		starttime = 0;
		checkpointend = Long.MAX_VALUE;
		if(context != null && context.getPreviousFireTime() != null){
			starttime = context.getPreviousFireTime().getTime();
			// The fire time minus one makes adjacent windows meet without overlap. For example, a
			// previous fire at 1000 and a fire at 5000 give the window 1000..4999, and the next
			// run starts at 5000.
			checkpointend = context.getFireTime().getTime() - 1;
		}
		long now = System.currentTimeMillis();
		
		// Referral counters are written before updatebadges reads the game states, so referrals
		// from this window count toward this run's Referrer badge rather than the next run's.
		List<AccountDbObject> winners_referral = populateReferrals(starttime, checkpointend);

		updatebadges();
	}

	/**
	 * For every game state that has an account, loads or creates its badge row and computes six
	 * badge levels from the game-state counters. Each update method changes the badge object in
	 * memory and queues a notification when a level moves. The badge row is then persisted, and
	 * the highest of the six levels becomes the account's public status.
	 */
	private void updatebadges() {
		List<gamestateDBO> players = getAllGamestates();
		List<String> toEmail = new LinkedList<String>();
		for( gamestateDBO player : players){
			gamebadgesDBO playersbadges = getBadges(player.getAccount());
			List<Level> levels = new ArrayList<Level>(8);
			// The order of these calls does not affect the result, because savelevel only checks
			// which levels are present in the list.
			levels.add(updatePoints(player, playersbadges, toEmail));
			levels.add(updateResponsibill(player, playersbadges, toEmail));
			levels.add(updateReferral(player, playersbadges,toEmail));
			levels.add(updateSocialbill(player, playersbadges, toEmail));
			levels.add(updateTribill(player, playersbadges, toEmail));
			levels.add(updateBillBoard(player, playersbadges,toEmail));
			log.info(String.format("saving badges for: %s", player.getAccount().getId()));
			// saveOrUpdate inserts or updates the badge object handed over from getBadges,
			// carrying the level changes made by the six update methods above.
			new HibernateTransactionWrapper() {
				@Override
				public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
					session.saveOrUpdate(playersbadges);
					return new Boolean(true);
				}
			}.execute(Boolean.class);
			// Runs after the badge save, in separate transactions, so a failure here leaves the
			// new badge levels already stored.
			savelevel(player,levels);
		}
		
	}

	/**
	 * Picks the highest tier found among the six levels by checking PLAT, then GOLD, then SILVER,
	 * then BRONZE. For example, [BRONZE, MEMBER, GOLD, MEMBER, MEMBER, SILVER] gives GOLD. Any
	 * list with none of those four falls through to MEMBER.
	 */
	private void savelevel(gamestateDBO player, List<Level> levels) {
		if(levels.contains(Level.PLAT)){
			log.info(String.format("savelevel player %s is %s",player.getAccount().getId(),
					Level.PLAT.toString()));
			save(player.getAccount(),Level.PLAT);
		}
		else if (levels.contains(Level.GOLD)){
			log.info(String.format("savelevel player %s is %s",player.getAccount().getId(),
					Level.GOLD.toString()));
			save(player.getAccount(),Level.GOLD);
		}
		else if (levels.contains(Level.SILVER)){
			log.info(String.format("savelevel player %s is %s",player.getAccount().getId(),
					Level.SILVER.toString()));
			save(player.getAccount(),Level.SILVER);
		}
		else if (levels.contains(Level.BRONZE)){
			log.info(String.format("savelevel player %s is %s",player.getAccount().getId(),
					Level.BRONZE.toString()));
			save(player.getAccount(),Level.BRONZE);
		}
		else{
			log.info(String.format("savelevelplayer %s is %s",player.getAccount().getId(),
					Level.MEMBER.toString()));
			save(player.getAccount(),Level.MEMBER);
		}
	
		
	}

	/**
	 * Loads the account's public view by account id and sets its status from the badge level, then
	 * saves it in a second transaction. session.get returns null when no row exists, so every
	 * account with a game state needs a public view row.
	 */
	private void save(final AccountDbObject account, Level l) {
		final AccountPublicViewDbObject apv =
				new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				return session.get(AccountPublicViewDbObject.class, account.getId());
			}
		}.execute(AccountPublicViewDbObject.class);
		
		// Maps badge levels to public status levels one to one, except that PLAT is written as
		// PLATINUM. Any other value becomes MEMBER.
		if(l == Level.PLAT){
			apv.setStatus(Status.Level.PLATINUM);
		}
		else if (l == Level.GOLD){
			apv.setStatus(Status.Level.GOLD);
		}
		else if (l == Level.SILVER){
			apv.setStatus(Status.Level.SILVER);
		}
		else if (l == Level.BRONZE){
			apv.setStatus(Status.Level.BRONZE);
		}
		else{
			apv.setStatus(Status.Level.MEMBER);
		}
		
		new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				session.saveOrUpdate(apv);
				return null;
			}
			
		}.execute(Void.class);
		
		
	}
	//BILLBOARDS
	private Level updateBillBoard(gamestateDBO player, gamebadgesDBO playersbadges, List<String> toEmail) {
		// Like the five update methods below, compares the stored level with the level the rule
		// gives for the current counter. Only on a change, up or down, does it store the new level
		// and notify the player. The new level is returned either way so that savelevel sees all
		// six.
		Level prelevel = playersbadges.getStreakBillboard();
		// The billboard level is derived from the daily social engagement counter, which
		// breakStreaks resets to 0 after a week without a touch.
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.streakbadges.BILLBOARD, player.getDaily_social_engagement());
		if(prelevel != postlevel){
			playersbadges.setStreakBillboard(postlevel);
			letuserknowandemail("BillBoard", postlevel, player, toEmail);
		}
		return postlevel;
	}
	//TRIBILL
	private Level updateTribill(gamestateDBO player, gamebadgesDBO playersbadges, 
			List<String> toEmail) {
		Level prelevel = playersbadges.getStreakTribill();
		// Derived from the daily_tribill streak, which rewardtribillifallpaid increments or resets
		// to 0 per household.
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.streakbadges.TRIBILL, player.getDaily_tribill());
		if(prelevel != postlevel){
			playersbadges.setStreakTribill(postlevel);
			letuserknowandemail("TriBill", postlevel, player, toEmail);
		}
		return postlevel;
	}
	//SOCIABILL
	private Level updateSocialbill(gamestateDBO player, gamebadgesDBO playersbadges,
			List<String> toEmail) {
		Level prelevel = playersbadges.getStreakSociabill();
		// Derived from the daily_socialbill counter, which rewardSocialBillers raises once per
		// settled peer payment and breakStreaks resets.
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.streakbadges.SOCIABILL, player.getDaily_socialbill());
		if(prelevel != postlevel){
			playersbadges.setStreakSociabill(postlevel);
			letuserknowandemail("SocialBill", postlevel, player, toEmail);
		}
		return postlevel;
	}
	//REFERRAL
	private Level updateReferral(gamestateDBO player, gamebadgesDBO playersbadges, 
			List<String> toEmail) {
		Level prelevel = playersbadges.getStatusReferrer();
		// Derived from status_referrer, which reward_referrers raised earlier in the same run.
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.statusbadges.REFERER, player.getStatus_referrer());
		if(prelevel != postlevel){
			playersbadges.setStatusReferrer(postlevel);
			letuserknowandemail("Referrer", postlevel, player, toEmail);
		}
		return postlevel;
	}
	//RESPONSIBILL
	private Level updateResponsibill(gamestateDBO player, gamebadgesDBO playersbadges, List<String> toEmail) {
		Level prelevel = playersbadges.getStatusResponsibiller();
		// Derived from the running count that reward_responsibiller raises once per fully funded
		// bill share.
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.statusbadges.RESPONSIBILLER, (int) player.getStatus_responsibiller());
		if(prelevel != postlevel){
			playersbadges.setStatusResponsibiller(postlevel);
			letuserknowandemail("ResponsiBiller", postlevel, player, toEmail);
		}
		return postlevel;
	}
	//POINTS
	private Level updatePoints(gamestateDBO player,
			gamebadgesDBO playersbadges, List<String> toEmail
			) {
		Level prelevel = playersbadges.getStatusPoints();
		// Derived from status_points, which populatePoints accumulates. Notifications name this
		// badge "Bling".
		Level postlevel = BadgeRule.getMyLevel(gameprofileUpdateDto.statusbadges.POINTS, player.getStatus_points());
		if(prelevel != postlevel){
			playersbadges.setStatusPoints(postlevel);
			letuserknowandemail("Bling", postlevel, player,toEmail);
		}
		return postlevel;
	}
	
	/**
	 * Reloads the account by id, maps it to a domain Account, and sends a message through the
	 * default notification list. For a GOLD Referrer, the subject is "Earned GOLD Referrer", the
	 * body is "You have earned GOLD Referrer", and the line "id,Referrer,GOLD" is appended to
	 * toEmail.
	 */
	private void letuserknowandemail(String nameOfBadge, Level postlevel, gamestateDBO player, List<String> toEmail) {
		log.info(String.format("letting player %s know that they earned %s @ level %s", player.getAccount().getId(),
				nameOfBadge, postlevel.toString()));
		Account a = new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException, EntityDoesNotExistException {
				
				// eqOrIsNull matches rows with a null id when the id passed in is null, and a
				// plain equality match otherwise.
				AccountDbObject adbo = (AccountDbObject) session.createCriteria(AccountDbObject.class)
						.add(Restrictions.eqOrIsNull("id", player.getAccount().getId())
								).uniqueResult();
				Account a = dbmapper.map(adbo, Account.class);
				
				
				return a;
			}}.execute(Account.class);
		this.notificationService.sendMessage(a, String.format("Earned %s %s",postlevel.toString(), nameOfBadge), String.format("You have earned %s %s",postlevel.toString(), nameOfBadge),
				this.notificationService.getDefaultList());
		toEmail.add(String.format("%s,%s,%s",player.getAccount().getId(),nameOfBadge, postlevel.toString()));
	}

	/**
	 * Find-or-create: returns the account's existing badge row, or saves a new one so it has an
	 * identity before the levels are updated. uniqueResult allows at most one badge row per
	 * account.
	 */
	private gamebadgesDBO getBadges(final AccountDbObject account) {
		return new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException, EntityDoesNotExistException {
				gamebadgesDBO out = 
						(gamebadgesDBO) session.createCriteria(gamebadgesDBO.class)
						.add(Restrictions.eq("account",account))
								.uniqueResult();
				if(out == null){
					out = new gamebadgesDBO(account);
					session.save(out);
				}
				return out;
			}}.execute(gamebadgesDBO.class);
	}

	private List<gamestateDBO> getAllGamestates() {
		List<gamestateDBO> out = new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException, EntityDoesNotExistException {
				// Filtering out null accounts lets updatebadges call player.getAccount().getId()
				// without a null check.
				return session.createCriteria(gamestateDBO.class)
						.add(Restrictions.isNotNull("account"))
						.list();
			}}.execute(List.class);
		return out;
	}

	/**
	 * Adds one point per appearance in each winner list, so an account listed several times earns
	 * several points. For example, referral [A, A] and tribill [A, B] give A 3 and B 1, and a
	 * player already at 10 points moves to 13. Each total is then added to the player's stored
	 * points.
	 */
	private void populatePoints(long starttime2, long checkpointend2,
			List<AccountDbObject> winners_referral,
			List<AccountDbObject> winners_responsibill,
			List<AccountDbObject> winners_tribill,
			List<AccountDbObject> winners_socialbill) {
		Map<String, Integer> pointmap = new HashMap<String,Integer>();

		for(AccountDbObject account : winners_referral){
			increment(pointmap, account);
		}

		for(AccountDbObject account : winners_responsibill){
			increment(pointmap, account);
		}
		for(AccountDbObject account : winners_tribill){
			increment(pointmap, account);
		}
		for(AccountDbObject account : winners_socialbill){
			increment(pointmap, account);
		}

		for(String accountid : pointmap.keySet()){
			// Resolves the game state by account id, creating it when the account has none yet.
			gamestateDBO player = fromAccount(accountid);
			log.info(String.format("whats null? accountid: %s",
					accountid));
			log.info(String.format("whats null? player: %s",
					player.toString()));
			log.info(String.format("whats null? existpoints: %d",
					pointmap.get(accountid)));
			log.info(String.format("whats null? playerexistingpoints: %d",
					player.getStatus_points()));
			log.info(String.format("whats null? playerupdatepoints: %d",
					pointmap.get(accountid)));

			int points = player.getStatus_points()
					+ pointmap.get(accountid);
			log.info("whats null? update: %d",
					points);
			player.setStatus_points(player.getStatus_points()
					+ pointmap.get(accountid));
			save(player);
		}
	}

	/**
	 * Counts occurrences. The first sighting seeds 0 and every sighting then adds 1, so three
	 * appearances leave 3.
	 */
	private void increment(Map<String, Integer> pointmap, AccountDbObject account) {
		if(!pointmap.containsKey(account.getId())){
			pointmap.put(account.getId(), 0);	
		}
		pointmap.put(account.getId(), pointmap.get(account.getId())
			+ 1);
	}



	//check for everyone who paid their bills 
	private List<AccountDbObject> tribill(long starttime2, long checkpointend2) {
		// The window comes from the starttime and checkpointend fields set in execute.
		Map<HouseholdDbObject, List<FundingInstanceDbObject>>houseswithbills = getHousesWithBills(starttime,checkpointend);
		log.info("totalhousestoreward: %d",houseswithbills.size());
		// Every member of every household with a funding plan is returned, whether the streak grew
		// or reset.
		List<AccountDbObject> rewarded = rewardtribillifallpaid(houseswithbills);
		return rewarded;
	}

	/**
	 * For each household, when none of its in-window funding instances is still ACTIVE, each
	 * member's daily_tribill streak grows by one. Otherwise each member's streak drops to 0. Both
	 * branches stamp the current time as the last touch. A household with no instances in the
	 * window counts as all paid, because allPaidOntime returns true for an empty list.
	 */
	private List<AccountDbObject> rewardtribillifallpaid(
			Map<HouseholdDbObject, List<FundingInstanceDbObject>> houseswithbills) {
		List<AccountDbObject> out = new LinkedList<AccountDbObject>();
		for(HouseholdDbObject household : houseswithbills.keySet()){
			if(allPaidOntime(houseswithbills.get(household))){
				for(AccountDbObject account : household.getAccounts()){
					gamestateDBO gs = fromAccount(account);
					gs.setDaily_tribill(gs.getDaily_tribill() + 1);
					gs.setDaily_tribill_touch(System.currentTimeMillis());
					save(gs);
					out.add(account);
				}
			}
			else{
				for(AccountDbObject account : household.getAccounts()){
					gamestateDBO gs = fromAccount(account);
					gs.setDaily_tribill(0);
					gs.setDaily_tribill_touch(System.currentTimeMillis());
					save(gs);
					out.add(account);
				}
			}
		}
		return out;
	}

	/**
	 * Only an ACTIVE instance counts as unpaid; any other status passes. An empty list returns
	 * true.
	 */
	private boolean allPaidOntime(List<FundingInstanceDbObject> list) {
		for(FundingInstanceDbObject fi : list){
			if(fi.getStatus() == FundingInstanceStatusDbEnum.ACTIVE){
				return false;
			}
		}
		return true;
	}

	/**
	 * Groups the in-window funding instances of every plan that has a household by that household.
	 * Plans of the same household share one list, and a household gets an entry even when none of
	 * its instances fall in the window.
	 */
	private	Map<HouseholdDbObject, List<FundingInstanceDbObject>> getHousesWithBills(long starttime2, long checkpointend2) {
		final Map<HouseholdDbObject, List<FundingInstanceDbObject>> out = new HashMap<HouseholdDbObject, List<FundingInstanceDbObject>>();
		new HibernateTransactionWrapper(){

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				int totalbills = 0;
				int totalhouses = 0;
				int totalinstances = 0;
				int totalinstancesininterval = 0;

				List<FundingPlanDbObject> fundingplans =
						session.createCriteria(FundingPlanDbObject.class)
						.add(Restrictions.isNotNull("household")).list();
				log.info("fundingplans to prcess: %d", fundingplans.size());
				for(FundingPlanDbObject fundingplan : fundingplans){
					totalbills++;
					// The first plan seen for a household creates its list. Later plans of that
					// household append to the same list.
					if(!out.containsKey(fundingplan.getHousehold())){
						totalhouses++;
						out.put(fundingplan.getHousehold(), new LinkedList<FundingInstanceDbObject>());
					}
					for(FundingInstanceDbObject fundinginstance : fundingplan.getFundingInstances()){
						totalinstances++;
						// Unboxes the due date, so each instance needs a non-null due date.
						if(inInterval(fundinginstance.getDueDate())){
							totalinstancesininterval++;
							out.get(fundingplan.getHousehold()).add(fundinginstance);
						}
					}
				}

				log.info(String.format("\ntotalbills(%d)" +
						"\ntotalhouses(%d)" +
						"\ntotalinstances(%d)" +
						"\ninstancesininterval(%s)\n",
						totalbills,
						totalhouses,
						totalinstances,
						totalinstancesininterval));
				return new Boolean(true);

			}}.execute(Boolean.class);

		return out;
	}

	/**
	 * Both bounds are inclusive. With starttime 1000 and checkpointend 4999, the dates 1000 and
	 * 4999 pass and 5000 fails.
	 */
	protected boolean inInterval(Long dueDate) {
		log.info(String.format("interval check start check end %d %d %d",
				starttime, dueDate, checkpointend));
		if(dueDate >= starttime && dueDate <= checkpointend){
			return true;
		}
		return false;

	}

	//check for people who made settled P2P payments
	private List<AccountDbObject> socialbill(Long starttime, Long checkpointend) {
		// The list holds one entry per settled payment, so an account with several payments
		// appears several times.
		List<AccountDbObject> accountstoReward = getAccountsWithP2PTransactions(starttime, checkpointend);
		log.info(String.format("rewarding %d accountids for being socialbill",
				accountstoReward.size()));
		rewardSocialBillers(accountstoReward);
		return accountstoReward;
	}

	/**
	 * Each entry gets its own transaction and adds one to daily_socialbill. An account listed
	 * three times gains 3. The touch time is set to the window end, not the wall clock.
	 */
	private void rewardSocialBillers(List<AccountDbObject> accountstoReward) {

		for(AccountDbObject account : accountstoReward){
			new HibernateTransactionWrapper(){

				@Override
				public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

					// Uses the caller's session so the find-or-create, the increment and the
					// saveOrUpdate all go through one session.
					gamestateDBO getMe = fromAccount(session,account);

					log.info(String.format("updating %s with socialbill ",account.getId()));
					getMe.setDaily_socialbill(getMe.getDaily_socialbill() + 1);

					getMe.setDaily_sensibill_touch(checkpointend);
					session.saveOrUpdate(getMe);

					return new Boolean(true);
				}}.execute(Boolean.class);

		}

	}

	/**
	 * Selects payments with payOnTimestamp between the bounds (inclusive), both an owning account
	 * and a payToDotComAccount set, and status SETTLED. The owning account of each such payment is
	 * added once per payment.
	 */
	private List<AccountDbObject> getAccountsWithP2PTransactions(Long starttime, Long checkpointend) {
		final List<AccountDbObject> out = new LinkedList<AccountDbObject>();
		new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				List<PaymentDbObject> successfullP2Ppayments = 
						session.createCriteria(PaymentDbObject.class)
						.add(Restrictions.between("payOnTimestamp", starttime, checkpointend))
						.add(Restrictions.isNotNull("owningAccount"))
						.add(Restrictions.isNotNull("payToDotComAccount"))
						.add(Restrictions.eq("status",PaymentDbObject.Status.SETTLED))
						.list();
				for(PaymentDbObject payment : successfullP2Ppayments){
					log.info(String.format("added successful payment\t%s\t for \t%s",
							payment.getId(), payment.getOwningAccount().getId()));
					out.add(payment.getOwningAccount());
				}
				return new Boolean(true);

			}}.execute(Boolean.class);
		return out;
	}

	//check to see if people paid their bills
	private List<AccountDbObject> populateResponsibiller(Long starttime, Long checkpointend) {
		// Finds the bill sharers whose bills are fully funded by settled payments, then adds one
		// to each one's count.
		log.info("starting populateResponsibiller");
		List<AccountDbObject> accountsToReward = getAccountsWhoPaidSuccessfullyBetween(starttime, checkpointend);
		reward_responsibiller(accountsToReward);
		return accountsToReward;
	}

	/**
	 * One transaction per entry. An account that shares in two qualifying bills is listed twice
	 * and gains 2.
	 */
	private void reward_responsibiller(List<AccountDbObject> accountsToReward) {
		//save for all accounts the responsibil reward
		for(AccountDbObject account : accountsToReward){
			log.info(String.format("rewarding for responsibiller %s",account.getId()));
			new HibernateTransactionWrapper(){

				@Override
				public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
					gamestateDBO getMe = fromAccount(session,account);
					getMe.setStatus_responsibiller(getMe.getStatus_responsibiller() + 1);
					session.saveOrUpdate(getMe);
					log.info(String.format("rewarded responsibiller\t%s\t new total\t%s",account.getId(),getMe.getStatus_responsibiller().toString()));
					return new Boolean(true);
				}}.execute(Boolean.class);


		}

	}

	/**
	 * Keeps funding instances due between lo and hi that are FUNDED or PAYOUT_SUCCESSFUL and have
	 * no pending split rules. It sums the settled payment amounts, in micros, of the approved
	 * split rules, and when the sum reaches the amount due, adds the account of every approved
	 * rule. For example, with 100,000,000 due and settled payments of 60,000,000 and 40,000,000,
	 * both accounts are added. If the second payment is not settled, the total is 60,000,000 and
	 * neither account is added.
	 */
	private List<AccountDbObject> getAccountsWhoPaidSuccessfullyBetween(Long lo, Long hi) {
		log.info("getting accounts who paid successfully between\t%d\t%d", lo, hi);
		final List<AccountDbObject> out = new LinkedList<AccountDbObject>();
		new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				List<FundingInstanceDbObject> successfullBillPayments = 
						session.createCriteria(FundingInstanceDbObject.class)
						.add(Restrictions.between("dueDate",lo,hi))
						.add(Restrictions.or(
								Restrictions.eq("status", FundingInstanceStatusDbEnum.FUNDED),
								Restrictions.eq("status", FundingInstanceStatusDbEnum.PAYOUT_SUCCESSFUL)
								)).list();
				log.info("number of successfull or funded payments: %d",successfullBillPayments.size());
				int billswithoutpendingsplits = 0;
				int totalfullyfunded = 0;
				for(FundingInstanceDbObject fundinginstance : successfullBillPayments){
					billswithoutpendingsplits++;
					if(fundinginstance.getPendingSplitRules().isEmpty()){
						Long total = 0L;
						for(SplitRuleDbObject sr : fundinginstance.getSplitRules()){
							if(sr.getStatus() == SplitRuleStatusEnum.APPROVED){
								// Expects exactly one payment whose payToSplitRule is this rule.
								// uniqueResult returns null when there is none and throws when
								// there are several.
								PaymentDbObject pdbo = getPaymentFromSplitrule(session, sr);
								if(pdbo.getStatus() == PaymentDbObject.Status.SETTLED){
									total += pdbo.getAmount().getAmountAsMicros();
								}
							}
						}
						// The check is greater than or equal, so an overpaid bill still qualifies.
						if(total >= fundinginstance.getAmountDue().getAmountAsMicros()){
							totalfullyfunded++;
							for(SplitRuleDbObject sr : fundinginstance.getSplitRules()){
								if(sr.getStatus() == SplitRuleStatusEnum.APPROVED){
									log.info(String.format("adding responsibler account %s", sr.getAccount().getId()));
									out.add(sr.getAccount());
								}
							}
						}
					}

				}
				log.info(String.format("\ntotal number of messages:\t%d" +
						"\ntotal number wihout pending splits:\t%d" +
						"\ntotal fully funded:\t%d" +
						"\ntotal accounts to reward:\t%d\n",
						successfullBillPayments.size(), billswithoutpendingsplits, totalfullyfunded,
						out.size()));
				return new Boolean(true);
			}

			// Runs inside the caller's session, so each payment lookup shares the enclosing
			// transaction.
			private PaymentDbObject getPaymentFromSplitrule(Session session, SplitRuleDbObject sr) {
				return (PaymentDbObject) session.createCriteria(PaymentDbObject.class)
						.add(Restrictions.eq("payToSplitRule",sr)).uniqueResult();
			}}.execute(Boolean.class);
		return out;
	}

	//check to see who had people coupon code
	private List<AccountDbObject> populateReferrals(Long starttime, Long checkpointend) {
		// Referral codes come from the accounts created in the window. Each code is resolved to
		// the account that owns it, and each owner gains one referral per new account that used
		// its code.
		List<String> referallcodes = getReferralCodesFromNewAccountsBetween(starttime, checkpointend);		
		List<AccountDbObject> accountstoreward = getAccountsWhoReferredpeople(referallcodes);
		reward_referrers(accountstoreward);
		log.info(String.format("%d referrals rewarded", accountstoreward.size()));
		return accountstoreward;
	}

	/**
	 * One transaction per entry. session.update needs a persistent game state, which fromAccount
	 * provides by saving a new one first when none exists.
	 */
	private void reward_referrers(List<AccountDbObject> accountstoreward) {
		for(AccountDbObject account : accountstoreward){
			log.info(String.format("rewarding for referrer\t%s", account.getId()));
			new HibernateTransactionWrapper(){

				@Override
				public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
					gamestateDBO getMe = fromAccount(session,account);
					getMe.setStatus_referrer(getMe.getStatus_referrer() + 1 );
					log.info(String.format("rewarded for referrer\t%s", getMe.getAccount().getId()));
					session.update(getMe);
					return Boolean.class;
				}}.execute(Boolean.class);
		}
	}

	/**
	 * Skips null codes, trims each code and parses it as a long, then finds the account whose
	 * referral code has that id. For example, " 42 " looks up id 42. Non-numeric codes are logged
	 * and skipped, and codes matching no account add nothing. An owner appears once per new
	 * account that used its code.
	 */
	private List<AccountDbObject> getAccountsWhoReferredpeople(List<String> referallcodes) {
		List<AccountDbObject> accounts = new LinkedList<AccountDbObject>();
		for(final String coupon : referallcodes){
			log.info(String.format("pulling account for:\t%s", coupon));
			try{
				if(coupon == null){
					continue;
				}
				AccountDbObject account = 
						new HibernateTransactionWrapper(){
					@Override
					public Object customCode(Session session)
							throws UnauthorizedException,
							EntityDoesNotExistException {
						return session.createCriteria(AccountDbObject.class)
								.createAlias("referralCode","rc")
								.add(Restrictions.eq("rc.id",Long.parseLong(coupon.trim())))
								.uniqueResult();
					}}.execute(AccountDbObject.class);
				if(account != null){
					log.info(String.format("added %s to accountswhoreferredpeople",account.getId()));
					accounts.add(account);
					continue;
				}
				log.info(String.format("couldnt add owner of %s to accountswhoreferredpeople",coupon));
			}
			catch(NumberFormatException e){
				log.info(String.format("couldnt process %s because it wasn't a pure long",coupon));
			}
		}
		return accounts;
	}

	/**
	 * Returns the coupon codes of the accounts created in the window that do not match any coupon
	 * row. Such codes are treated as referral codes. Null codes pass this filter and are dropped
	 * later by getAccountsWhoReferredpeople.
	 */
	private List<String> getReferralCodesFromNewAccountsBetween(final Long starttime, final Long checkpointend) {
		List<AccountDbObject> accounts =
				new HibernateTransactionWrapper(){

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				return session.createCriteria(AccountDbObject.class)
						.add(Restrictions.between("createdTimestamp", starttime, checkpointend))
						.list();
			}}.execute(List.class);
		List<String> couponcodes = new ArrayList<String>(accounts.size());
		for(AccountDbObject account : accounts){
			if(!wurkcoupon(account.getCouponCode())){
				couponcodes.add(account.getCouponCode());
				log.info(String.format("found new user with coupon code: %s",account.getCouponCode()));
			}
		}
		return couponcodes;
	}

	/**
	 * True when a coupon row has exactly this code. uniqueResult requires that code to be unique
	 * among coupons.
	 */
	private boolean wurkcoupon(final String couponCode) {

		Boolean out =
				new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				CouponDbObject cdbo = (CouponDbObject) session.createCriteria(CouponDbObject.class)
						.add(Restrictions.eq("couponCode",couponCode)).uniqueResult();
				if(cdbo == null){
					return new Boolean(false);
				}
				return new Boolean(true);
			}}.execute(Boolean.class);
		return out;
	}

	/**
	 * Resets the social-bill and social-engagement counters of each player whose touch time is
	 * more than a week older than starttime. Each reset is saved separately.
	 */
	private void breakStreaks() {
		List<gamestateDBO> players = 
				new HibernateTransactionWrapper(){

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				List<gamestateDBO> out = session.createCriteria(gamestateDBO.class)
						.add(Restrictions.isNotNull("account"))
						.list();
				return out;
			}}.execute(List.class);
		for(gamestateDBO player : players){
			if(socalbillexpired(player.getDaily_socialbill_touch())){
				player.setDaily_socialbill(0);
				save(player);
			}
			if(billboardexpired(player.getDaily_social_engagtement_touch())){
				player.setDaily_social_engagement(0);
				save(player);
			}
		}
	}

	/**
	 * Expired means starttime is strictly later than touch + 604,800,000. With a touch of 0,
	 * starttime 604,800,001 expires and 604,800,000 does not. Unboxing requires a non-null touch.
	 */
	private boolean billboardexpired(Long daily_social_engagtement_touch) {
		Long expires = daily_social_engagtement_touch + weektimeout;
		if(starttime > expires ){
			log.info("is timestamp %d expired? NO",daily_social_engagtement_touch);
			return true;
		}
		log.info("is timestamp %d expired? YES",daily_social_engagtement_touch);
		return false;
	}

	/**
	 * Same rule as billboardexpired, applied to the social-bill touch time.
	 */
	private boolean socalbillexpired(Long daily_socialbill_touch) {
		Long expires = daily_socialbill_touch + weektimeout;
		if(starttime > expires ){
			log.info("is timestamp %d expired? NO",daily_socialbill_touch);
			return true;
		}
		log.info("is timestamp %d expired? YES",daily_socialbill_touch);
		return false;
	}



	/**
	 * Find-or-create in the caller's session, so the caller can change and save the result in the
	 * same transaction. A new game state is saved before it is returned.
	 */
	private static gamestateDBO fromAccount(Session session, AccountDbObject account) {
		gamestateDBO getMe = (gamestateDBO) session.createCriteria(gamestateDBO.class)
				.add(Restrictions.eq("account",account))
				.uniqueResult();
		if(getMe == null){
			log.info("creating gsdbo");
			getMe = new gamestateDBO(account);
			session.save(getMe);
			log.info("created new gsdbo");
		}
		else{
			log.info("already has a gsdbo");
		}
		return getMe;
	}
	/**
	 * Same find-or-create in its own transaction. The caller changes the returned object and
	 * persists it later through save(gamestateDBO).
	 */
	private static gamestateDBO fromAccount(final AccountDbObject account) {
		return new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				gamestateDBO getMe = (gamestateDBO) session.createCriteria(gamestateDBO.class)
						.add(Restrictions.eq("account",account))
						.uniqueResult();
				if(getMe == null){
					log.info("creating gsdbo");
					getMe = new gamestateDBO(account);
					session.save(getMe);
					log.info("created new gsdbo");
				}
				else{
					log.info("already has a gsdbo");
				}
				return getMe;
			}}.execute(gamestateDBO.class);
	}
	/**
	 * Looks up the game state through its account's id. When none exists, it loads the account by
	 * that id and saves a new game state for it.
	 */
	private static gamestateDBO fromAccount(final String accountid) {
		return new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				gamestateDBO getMe = (gamestateDBO) session.createCriteria(gamestateDBO.class)
						.createAlias("account","act")
						.add(Restrictions.eq("act.id",accountid))
						.uniqueResult();
				if(getMe == null){
					log.info("creating gsdbo");
					AccountDbObject account = 
							(AccountDbObject) session.createCriteria(AccountDbObject.class)
							.add(Restrictions.eq("id",accountid)).uniqueResult();
					getMe = new gamestateDBO(account);
					session.save(getMe);
					log.info("created new gsdbo");
				}
				else{
					log.info("already has a gsdbo");
				}
				return getMe;
			}}.execute(gamestateDBO.class);
	}
	/**
	 * saveOrUpdate inserts the player when it has no identity and updates it otherwise.
	 */
	private void save(final gamestateDBO player) {
		new HibernateTransactionWrapper(){
			@Override
			public Object customCode(Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				session.saveOrUpdate(player);
				return new Boolean(true);
			}}.execute(Boolean.class);

	}

	/**
	 * Builds a new notification service on each run. A construction failure is only printed, and
	 * the job carries on.
	 */
	private void init() {
		try {
			this.notificationService = new NotificationServiceImpl();
		} catch (NotificationServiceException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Manual entry point. Passing a null context gives the window 0..Long.MAX_VALUE, so every
	 * account ever created counts as new for referrals.
	 */
	public static void run(String[] args) throws JobExecutionException{
		GamificationBatchJobs gbj = new GamificationBatchJobs();
		gbj.execute(null);
		System.out.println("fin");
	}

}
