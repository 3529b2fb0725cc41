/*
 * Domain model of one message to an account. It holds a subject and text, a type from the
 * notification service, preferred and actual transports, a read flag, up to three buttons, an
 * optional invitation, and image URLs. The public constructors build outgoing messages stamped
 * with the current time, marked unread, and with no preferred transport. fromDBO and fromDboList
 * rebuild stored messages field by field: they convert the account and the invitation but reuse
 * the DBO's button objects. The sendMethod setters translate the service's send method into a
 * Transport value and fall back to FAIL.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.db.domain.NotificationDBO;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.List;

import jersey.repackaged.com.google.common.collect.Lists;

import ma.glasnost.orika.MapperFacade;

public class Notification {
	
	private String uuid;
	private Account account;
	private Invitation invitation;
	
	/**
	 * Epoch milliseconds from System.currentTimeMillis in the constructors. It is a Long, so it
	 * stays null after the no-argument constructor.
	 */
	private Long timestamp;
	private String destination;
	private String subject;
	private String message;
	private NotificationService.messageType messagetype;
	
	/**
	 * Preferred is the intended channel; actualmethod holds the one that was used, and it is null
	 * until a setter fills it.
	 */
	private Transport preferredmethod;
	private Transport actualmethod;
	private Boolean hasRead;

	private ButtonDbObject button1;
	private ButtonDbObject button2;
	private ButtonDbObject button3;
	
	private String logoUrl;
	private String imageUrl;

	/**
	 * NONE means no preference has been chosen yet. FAIL is where any unmapped send method ends
	 * up.
	 */
	public enum Transport {
		NONE, EMAIL, TEXT, INAPP, PUSH, FAIL
	}
	
	/**
	 * uuid, destination, actualmethod, invitation and the buttons stay null. The caller's account
	 * is stored by reference.
	 */
	public Notification(Account account, String subject, String message, NotificationService.messageType type, String logoUrl, String imageUrl) {
		super();
		this.account = account;
		this.timestamp = System.currentTimeMillis();
		this.subject = subject;
		this.message = message;
		this.messagetype=type;
		this.hasRead = false;
		this.preferredmethod = Transport.NONE;
		this.logoUrl=logoUrl;
		this.imageUrl=imageUrl;
	}

	/**
	 * Same defaults as the six-argument constructor, plus two buttons and the invitation the
	 * notification is addressed through; button3 stays null until the buttons are answered.
	 */
	public Notification(Account account, String subject, String message, NotificationService.messageType type,
			ButtonDbObject button1, ButtonDbObject button2, Invitation invitation, String logoUrl, String imageUrl) {
		this(account, subject, message, type, logoUrl, imageUrl);
		this.button1 = button1;
		this.button2 = button2;
		this.invitation = invitation;
	}
	
    /**
     * A static field, so it is initialized when the class loads, before the private DBO
     * constructor can use it.
     */
    private static final MapperFacade  DB_MAPPER      = DomainDbObjectMapper.INSTANCE;
	
	/**
	 * Copies only the fields shown from the DBO; destination, actualmethod, logoUrl and imageUrl
	 * are left null. The buttons are the DBO's own instances.
	 */
	private Notification(NotificationDBO dbo) {
	    this.uuid = dbo.getUuid();
	    // The account is converted only if one is stored; otherwise it stays null.
	    if(dbo.getAccount()!=null){
	      this.account = Account.fromDbObject(dbo.getAccount());
	    }
	    this.timestamp = dbo.getTimestamp();
	    this.subject = dbo.getSubject();
	    this.message = dbo.getMessage();
	    this.messagetype = dbo.getMessageType();
	    // Copied as stored, so it may be null, unlike the false that the public constructors set.
	    this.hasRead = dbo.getHasRead();
	    this.preferredmethod = dbo.getPreferredMethod();
	    this.button1 = dbo.getButton1();
	    this.button2 = dbo.getButton2();
	    this.button3 = dbo.getButton3();
	    if (dbo.getInvitation() != null) {
	      this.invitation = DB_MAPPER.map(dbo.getInvitation(), Invitation.class);
	    }
	  }
	
	 public static Notification fromDBO(NotificationDBO nbd){
		   Notification n = new Notification(nbd);
		   return n;
	 }
	 
	 /**
	  * Returns a new list in the same order as the input; an empty input gives an empty list. A
	  * null list throws NullPointerException in the for-each loop.
	  */
	 public static  List<Notification> fromDboList(List<NotificationDBO> nbds){
		 List<Notification> notifications = Lists.newArrayList();
		 for(NotificationDBO n : nbds){
			 notifications.add(fromDBO(n));
		 }
		 return notifications;
	 }

	/**
	 * Every field stays null, including hasRead and preferredmethod.
	 */
	public Notification() {
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Invitation getInvitation() {
		return invitation;
	}

	public void setInvitation(Invitation invitation) {
		this.invitation = invitation;
	}
	
	public NotificationService.messageType getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(NotificationService.messageType messagetype) {
		this.messagetype = messagetype;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Transport getPreferredmethod() {
		return preferredmethod;
	}

	public void setPreferredmethod(Transport preferredmethod) {
		this.preferredmethod = preferredmethod;
	}

	/**
	 * Example: sendMethod.PUSH gives Transport.PUSH. Any other send method, or null, falls through
	 * every check to FAIL.
	 */
	public void setPreferredmethodfromType(NotificationService.sendMethod sm) {
		if(sm==NotificationService.sendMethod.EMAIL){
			this.preferredmethod = Transport.EMAIL;
		}else if (sm==NotificationService.sendMethod.PUSH){
			this.preferredmethod = Transport.PUSH;
		}else if (sm==NotificationService.sendMethod.TEXT){
			this.preferredmethod = Transport.TEXT;
		}else if (sm==NotificationService.sendMethod.INAPP){
			this.preferredmethod = Transport.INAPP;
		}else{
			this.preferredmethod = Transport.FAIL;
		}
	}

	public Transport getActualmethod() {
		return actualmethod;
	}

	public void setActualmethod(Transport actualmethod) {
		this.actualmethod = actualmethod;
	}
	
	/**
	 * Same mapping as setPreferredmethodfromType, applied to the transport that was actually used.
	 */
	public void setActualmethodfromType(NotificationService.sendMethod sm) {
		if(sm==NotificationService.sendMethod.EMAIL){
			this.actualmethod = Transport.EMAIL;
		}else if (sm==NotificationService.sendMethod.PUSH){
			this.actualmethod = Transport.PUSH;
		}else if (sm==NotificationService.sendMethod.TEXT){
			this.actualmethod = Transport.TEXT;
		}else if (sm==NotificationService.sendMethod.INAPP){
			this.actualmethod = Transport.INAPP;
		}else{
			this.actualmethod = Transport.FAIL;
		}
	}


	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getHasRead() {
		return hasRead;
	}
	
	public void setHasRead(Boolean read){
		this.hasRead=read;
	}

	public ButtonDbObject getButton1() {
		return button1;
	}

	public void setButton1(ButtonDbObject button1) {
		this.button1 = button1;
	}

	public ButtonDbObject getButton2() {
		return button2;
	}

	public void setButton2(ButtonDbObject button2) {
		this.button2 = button2;
	}

	public ButtonDbObject getButton3() {
		return button3;
	}

	public void setButton3(ButtonDbObject button3) {
		this.button3 = button3;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Leaves out the invitation, the buttons, logoUrl and imageUrl.
	 */
	@Override
	public String toString() {
		return "Notification [uuid=" + uuid + ", account=" + account + ", timestamp=" + timestamp + ", destination="
				+ destination + ", subject=" + subject + ", message=" + message + ", messagetype=" + messagetype
				+ ", preferredmethod=" + preferredmethod + ", actualmethod=" + actualmethod + ", hasRead=" + hasRead
				+ "]";
	}


}
