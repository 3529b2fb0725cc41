/*
 * Runs a worker loop that polls the game queue through SqsService, turns each message body into a
 * Trigger and applies it. Friend records for the accounts involved are updated through FriendDao,
 * then the sender's UserGameProfile is updated and stored via GamificationDao. A message is
 * acknowledged only after all of these steps return, so one that throws or cannot be parsed is
 * left unacknowledged. Collaborators are created once in the constructor and reused for every
 * message.
 */
package com.fenrovex.glp.gamificationprofile.engine;

import com.amazonaws.services.sqs.model.Message;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.GroupDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Friend;
import com.fenrovex.glp.triggers.Trigger;
import com.fenrovex.glp2.core.GamificationDao;
import com.fenrovex.glp2.core.UserGameProfile;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;
import com.fenrovex.sqs.SqsClient;
import com.fenrovex.sqs.SqsService;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameEngineThread implements Runnable{
	
	SqsService sqsService;
	AccountDao accountDao;
	GroupDao groupDao;
	FriendDao friendDao;
	GamificationDao gameDao;
	NotificationService ns;
	Logger  log = LoggerFactory.getLogger(GameEngineThread.class);
	
	/**
	 * If NotificationServiceImpl cannot be built, ns stays null, and that null is what updateme
	 * passes to iHandle.
	 */
	GameEngineThread(){
		sqsService = new SqsClient();
		try {
			ns = new NotificationServiceImpl();
		} catch (NotificationServiceException e) {
			e.printStackTrace();
		}
		friendDao = new FriendDao();
		groupDao = new GroupDao();
		accountDao = new AccountDao();
		gameDao = new GamificationDao();
	}
	

	/**
	 * Starts the engine on the game queue of SqsClient and runs it until the process is stopped.
	 */
	public static void main(String[] args) {
		new GameEngineThread().run();
	}

	@Override
	public void run() {
		while(true){
			try {
				log.info("reading");
				List<Message> messages = sqsService.receiveGameMessage();
				int i=0;
				// Sleeps 10 s between empty polls; the log fires when i is 11, 23, 35 and so on,
				// roughly once per 120 s of idle waiting.
				while(messages.isEmpty()){
					i++;
					Thread.sleep(10000);
					if(i % 12 == 11)
						log.info("reading {}:{}",i,i%6 );
					messages = sqsService.receiveGameMessage();
				}
				log.info("processing");				
				// An exception from handle leaves this loop and skips the rest of the batch; the
				// outer catch logs it and polling resumes.
				for(Message m : messages){
					handle(m);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace(); //yes, throwing away all exception, woot
			}
		}

	}

	private void handle(Message message) {
		log.info("processing: {}",message.toString());
		log.info("processing body: {}",message.getBody().toString());
		String payload = message.getBody();
		// A null from Trigger.fromString means the body could not be parsed; the message is then
		// returned from without being acknowledged.
		Trigger t = Trigger.fromString(payload);
		if(t == null){
			log.info("couldnt process message: {}", message.toString());
			return;
		}
		log.info("updating friend logic");
		if(isFriend(t))
			updatefriend(t);
		log.info("updating game logic");
		updateme(t);
		log.info("updating tribe logic");
		if(isTribal(t))
			updatetribe(t);
		log.info("processed: {}",message.toString());
		sqsService.ackGameMessage(message);
	}

	private void updatetribe(Trigger t) {
		
	}

	private boolean isTribal(Trigger t) {
		// Needs a non-null household id and a non-empty funfund id; an empty household id still
		// counts here.
		if(t.getHouseholdid()!=null && t.getFunfundid()!=null && ! t.getFunfundid().isEmpty())
				return true;
		return false;
	}

	private void updateme(Trigger t) {
		//action for updating me. 
		UserGameProfile ugp = gameDao.getProfile(accountDao.readAccountFromId(t.getAccount().getId()).get());
		ugp.iHandle(t,ns);
		gameDao.updateProfile(ugp);
	}

	private void updatefriend(Trigger t) {
		List<AccountPublicView> friendsapv = getFriends(t);
		for(AccountPublicView apv : friendsapv){
			log.info("updating friend: {}",apv.toString());
			Optional<Account> me = accountDao.readAccountFromId(t.getAccount().getId());
			if(me == null)log.info("error whats going on here? me null");
			Optional<Account> firend = accountDao.readAccountFromId(apv.getId());
			if(firend == null)log.info("error whats going on here? friendnull");
			// getFriend creates the (trigger account, apv) row if needed, f.update changes it, and
			// updateFriend writes it back, each in its own transaction.
			Friend f = friendDao.getFriend(t.getAccount(),apv);
			f.update();
			friendDao.updateFriend(f);
		}
	}

	private boolean isFriend(Trigger t) {
		// an event involves other people when it is
		// 1. tribal - it can be between every member of a tribe
		// 2. group - one to one or one to many
		// 3. completed - between two    
		if(t.getFunfundid()!=null && ! t.getFunfundid().isEmpty())
			return true;
		if(t.getHouseholdid()!=null && !t.getHouseholdid().isEmpty())
			return true;
		if(t.getCompleted()!=null && !t.getCompleted().getAccounts().isEmpty())
			return true;
		return false;
	}
	
	private List<AccountPublicView> getFriends(Trigger t){
		List<AccountPublicView> friends = new ArrayList<AccountPublicView>();
		if(t.getFunfundid()!=null && ! t.getFunfundid().isEmpty()){
			
		}
		// Household members and completed accounts are appended without removing duplicates, so an
		// account in both lists is updated twice by updatefriend.
		if(t.getHouseholdid()!=null && ! t.getHouseholdid().isEmpty()){
			List<AccountPublicView> apvs = groupDao.getHouseHoldMembers(t.getHouseholdid());
			for(AccountPublicView apv : apvs)
				friends.add(apv);
		}
		if(t.getCompleted()!=null && !t.getCompleted().getAccounts().isEmpty()){
			for(AccountPublicView apv : t.getCompleted().getAccounts())
				friends.add(apv);
		}
		
		return friends;
	}

}
