/*
 * Stores one account's dragnet record as an Envers-audited JPA entity keyed by that account,
 * holding a random customer key, an encrypted tab-separated export line, a status and timestamps.
 * Building with only an account leaves the line empty and the status NEW; passOne later validates
 * address and birth day, builds the line with generateString, encrypts it through the
 * SecurityService and sets SENT. Each generateString overload decrypts names, phone and birth date
 * parts with that SecurityService and sets PENDING as a side effect, so a caller wanting another
 * status must assign it afterwards, as passOne does.
 */
package com.fenrovex.quartz.DragNet;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountPersonalInformationDbObject;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.security.service.SecurityService;
import com.fenrovex.utils.DateTimeUtil;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "dragnet")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class DragNetDbObject implements Serializable
{
    private static final long serialVersionUID = 1L;
    static Logger log = LoggerFactory.getLogger(DragNetDbObject.class);
    AccountDbObject account;
    String customerkey;
    String encryptedInfo;
    Status s;
    Long lasttouch;
    Long created;

	/**
	 * Holds two double-quote characters and fills the export fields that carry no data; it is
	 * written as is, not passed through wrapInQuotes.
	 */
	private static final String dragnetBlank = "\"\"";
	
    /**
     * Creates a record with an empty export line and status NEW, the status DragNetDao.getAccounts
     * selects for the next batch run.
     */
    public DragNetDbObject(AccountDbObject account)
    {
	super();
	this.account = account;
	// Drops the hyphens from a random UUID, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
	// 123e4567e89b12d3a456426614174000, 32 characters.
	this.customerkey = UUID.randomUUID().toString().replaceAll("[^A-Za-z0-9]", "");
	this.encryptedInfo = "";
	s = Status.NEW;
	created = DateTimeUtil.nowUtc().getMillis();
	lasttouch = DateTimeUtil.nowUtc().getMillis();
    }
    /**
     * Returns false without changing any field when either check fails; on success the SENT
     * assignment overwrites the PENDING that generateString set, and lasttouch is refreshed.
     */
    public  boolean passOne(AccountDbObject account, AccountPersonalInformation pi, SecurityService ss)
    {
	if(validate(pi) && validate(account))
	{
	    encryptedInfo = ss.encryptToSymmetricKey(this.generateString(account, pi, ss));
	    s = Status.SENT;
	    lasttouch = DateTimeUtil.nowUtc().getMillis();
	    return true;
	}
	else
	    return false;
    }
    
    private boolean validate(AccountDbObject account)
    {
	try
	{
	    if(account.getPhysicalAddress() == null)
	    {
		log.info("nophysicaladdress");
		return false;
	    }
	    else if(account.getPhysicalAddress().getAddress1() == null)
	    {
		log.info("noline1");
		return false;
	    }
	    else if(account.getPhysicalAddress().getAddress1().isEmpty())
	    {
		log.info("noline1");
		return false;
	    }
	    else if(account.getPhysicalAddress().getCity().isEmpty())
	    {
		log.info("nocity");
		return false;
	    }
	    else if(account.getPhysicalAddress().getState().isEmpty())
	    {
		log.info("nostate");
		return false;
	    }
	    else
		return true;
	}
	catch(NullPointerException e)
	{
	    log.info("something in AccountDbObject was null");
	    return false;
	}
    }
    
    /**
     * Rejects a null personal-information object or a null or empty encrypted birth day, logging
     * which case applied.
     */
    private boolean validate(AccountPersonalInformation pi)
    {
	if(pi == null)
	{
	    log.info("no pii");
	    return false;
	}
	else if(pi.getEncryptedBirthDay() == null)
	{
	    log.info("nobday");
	    return false;
	}
	else if(pi.getEncryptedBirthDay().isEmpty())
	{
	    log.info("bdayempty");
	    return false;
	}
	else
	    return true;
    }

    /**
     * Builds the export line at once and leaves created unset; because generateString runs after
     * the INITIALIZING assignment, the status after construction is PENDING.
     */
    public DragNetDbObject(AccountDbObject account,
    	AccountPersonalInformationDbObject pi, SecurityService ss)
    {
	super();
	this.account = account;
	this.customerkey = UUID.randomUUID().toString().replaceAll("[^A-Za-z0-9]", "");
	s = Status.INITIALIZING;
	this.encryptedInfo = ss.encryptToSymmetricKey(this.generateString(account, pi, ss));
	this.lasttouch = System.currentTimeMillis();
    }

    public DragNetDbObject(AccountDbObject account,
    	AccountPersonalInformation pi, SecurityService ss)
    {
	super();
	this.account = account;
	this.customerkey = UUID.randomUUID().toString().replaceAll("[^A-Za-z0-9]", "");
	s = Status.INITIALIZING;
	this.encryptedInfo = ss.encryptToSymmetricKey(this.generateString(account, pi, ss));
	this.lasttouch = System.currentTimeMillis();
    }

    public String getCustomerkey()
    {
	return customerkey;
    }

    public void setCustomerkey(String customerkey)
    {
	this.customerkey = customerkey;
    }

    @Lob
    public String getEncryptedInfo()
    {
	return encryptedInfo;
    }

    public void setEncryptedInfo(String encryptedInfo)
    {
	this.encryptedInfo = encryptedInfo;
    }

    public Long getLasttouch()
    {
	return lasttouch;
    }

    public void setLasttouch(Long lasttouch)
    {
	this.lasttouch = lasttouch;
    }

    // builds an 18-field tab-separated record; field 10 ends up holding the birth date
    public String generateString(AccountDbObject accountInfo,
    	AccountPersonalInformation pi, SecurityService ss)
    {
	String[] innards = new String[18];

	// Fields 0 to 8 are wrapped in double quotes; names, address and phone come from this object's
	// account field, with encrypted values decrypted through ss.
	innards[0] = wrapInQuotes(customerkey);
	innards[1] = wrapInQuotes("C");
	innards[2] = wrapInQuotes(ss
		.decryptFromSymmetricKey(this.account.getEncryptedFirstName()));
	innards[3] = wrapInQuotes(ss
		.decryptFromSymmetricKey(this.account.getEncryptedLastName()));
	if(account.getPhysicalAddress() == null)
    	{
	    log.info("why is physical address blank, theres gonna be a nullpointer exception soon...");
    	}
	    // NPE
	innards[4] = wrapInQuotes(account
		.getPhysicalAddress().getAddress1());
	innards[5] = wrapInQuotes(account
		.getPhysicalAddress().getCity());
	innards[6] = wrapInQuotes(account
		.getPhysicalAddress().getState());
	innards[7] = wrapInQuotes(account.getPhysicalAddress()
		.getZipCode());
	innards[8] = wrapInQuotes(ss
		.decryptFromSymmetricKey(this.account.getPrimaryPhoneNumber()
			.getEncryptedPhoneNumber()));
	// no storing of ssn
	innards[9] = "000000000";

	innards[10] = dragnetBlank;
	innards[11] = dragnetBlank;
	innards[12] = dragnetBlank;
	innards[13] = dragnetBlank;
	innards[14] = dragnetBlank;
	innards[15] = dragnetBlank;
	innards[16] = dragnetBlank;
	innards[17] = dragnetBlank;
	String year = ss.decryptFromSymmetricKey(pi.getEncryptedBirthYear());
	String month = ss.decryptFromSymmetricKey(pi.getEncryptedBirthMonth());
	String day = ss.decryptFromSymmetricKey(pi.getEncryptedBirthDay());
	// Concatenates the decrypted parts with no separator, e.g. year 1990, month 07 and day 04 give
	// 19900704, unquoted.
	innards[10] = String.format("%s%s%s", year, month,
		day);
	
	// Joins the 18 fields with 17 tabs and no trailing newline; DragNetTaskPass adds the line
	// break.
	String out = innards[0];
	for (int i = 1; i < 18; i++)
	{
	    out += "\t" + innards[i];
	}
	s = Status.PENDING;
	return out;
    }
    
    /**
     * E.g. Austin becomes "Austin"; a null value becomes "null", since %s formats null as the word
     * null.
     */
    private static String wrapInQuotes(String input)
    {
	return String.format("\"%s\"", input);
    }

    public String generateString(AccountDbObject account,
	    AccountPersonalInformationDbObject pi, SecurityService ss) {
	// Same 18-field layout for the database personal-information type, but fields 0 to 8 stay
	// unquoted and come from the account parameter.
	String[] innards = new String[18];

	innards[0] = customerkey;
	innards[1] = "C";
	innards[2] = ss.decryptFromSymmetricKey(account
		.getEncryptedFirstName());
	innards[3] = ss.decryptFromSymmetricKey(account
		.getEncryptedLastName());
	if (account.getPhysicalAddress() == null) {
		log.info("why is physical address blank, theres gonna be a nullpointer exception soon...");
	}
	// NPE
	innards[4] = account.getPhysicalAddress()
		.getAddress1();
	innards[5] = account.getPhysicalAddress().getCity();
	innards[6] = account.getPhysicalAddress().getState();
	innards[7] = account
		.getPhysicalAddress().getZipCode();
	innards[8] = ss
		.decryptFromSymmetricKey(account.getPrimaryPhoneNumber()
			.getEncryptedPhoneNumber());
	// no storing of ssn
	innards[9] = "000000000";

	innards[10] = dragnetBlank;
	innards[11] = dragnetBlank;
	innards[12] = dragnetBlank;
	innards[13] = dragnetBlank;
	innards[14] = dragnetBlank;
	innards[15] = dragnetBlank;
	innards[16] = dragnetBlank;
	innards[17] = dragnetBlank;
	String year = ss.decryptFromSymmetricKey(pi.getEncryptedBirthYear());
	String month = ss.decryptFromSymmetricKey(pi.getEncryptedBirthMonth());
	String day = ss.decryptFromSymmetricKey(pi.getEncryptedBirthDay());
	innards[10] = String.format("%s%s%s", year, month,
		day);
	String out = innards[0];
	for (int i = 1; i < 18; i++) {
		out += "\t" + innards[i];
	}
	s = Status.PENDING;
	return out;
}


    /**
     * Lets Hibernate instantiate loaded rows; every field starts null.
     */
    public DragNetDbObject()

    {
	super();
    }

    @Id
    @OneToOne
    @JoinColumn(name = "account_id", nullable = false, unique = true)
    public AccountDbObject getAccount()
    {
	return account;
    }

    public void setAccount(AccountDbObject account)
    {
	this.account = account;
    }

    public enum Status
    {
	NEW, SENTTODRAGNET, SENT, DRAGNET_VERIFIED, DRAGNET_FAIL, INITIALIZING, PENDING;
    }

    public Status getS()
    {
	return s;
    }

    public void setS(Status s)
    {
	this.s = s;
    }

    /**
     * Covers the same fields as equals and leaves out created; passOne changes status,
     * encryptedInfo and lasttouch, so the hash differs afterwards and a record should not stay in
     * a hash-based collection across that call.
     */
    @Override
    public int hashCode()
    {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((account == null) ? 0 : account.hashCode());
	result = prime * result
		+ ((customerkey == null) ? 0 : customerkey.hashCode());
	result = prime * result
		+ ((encryptedInfo == null) ? 0 : encryptedInfo.hashCode());
	result = prime * result
		+ ((lasttouch == null) ? 0 : lasttouch.hashCode());
	result = prime * result + ((s == null) ? 0 : s.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj)
    {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	DragNetDbObject other = (DragNetDbObject) obj;
	if (account == null)
	{
	    if (other.account != null)
		return false;
	}
	else if (!account.equals(other.account))
	    return false;
	if (customerkey == null)
	{
	    if (other.customerkey != null)
		return false;
	}
	else if (!customerkey.equals(other.customerkey))
	    return false;
	if (encryptedInfo == null)
	{
	    if (other.encryptedInfo != null)
		return false;
	}
	else if (!encryptedInfo.equals(other.encryptedInfo))
	    return false;
	if (lasttouch == null)
	{
	    if (other.lasttouch != null)
		return false;
	}
	else if (!lasttouch.equals(other.lasttouch))
	    return false;
	if (s != other.s)
	    return false;
	return true;
    }

    @Override
    public String toString()
    {
	return "DragNetDbObject [account=" + account + ", customerkey="
		+ customerkey + ", encryptedInfo=" + encryptedInfo + ", s="
		+ s + ", lasttouch=" + lasttouch + "]";
    }

}
