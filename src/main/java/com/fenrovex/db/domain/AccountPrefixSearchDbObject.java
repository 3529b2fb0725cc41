/*
 * Entity for the account_search_master table, holding a plain-text copy of an account's first and
 * last name, display name and phone number, keyed by the account. The constructor that takes an
 * account fills the copy by decrypting that account's fields through one shared security service.
 */
package com.fenrovex.db.domain;

import com.fenrovex.security.service.SecurityService;
import com.fenrovex.security.service.impl.SecurityServiceImpl;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "account_search_master")
public class AccountPrefixSearchDbObject {

	AccountDbObject me;
	String firstName;
	String lastName;
	String displayName;
	Long phonenumber;
	
	private static final SecurityService ss = new SecurityServiceImpl();

	/**
	 * No-argument constructor for JPA.
	 */
	AccountPrefixSearchDbObject(){}
	AccountPrefixSearchDbObject(AccountDbObject me){
		this.me = me;
		this.firstName = ss.decryptFromSymmetricKey(me.getEncryptedFirstName());
		this.lastName = ss.decryptFromSymmetricKey(me.getEncryptedLastName());
		this.displayName = me.getDisplayName();
		// A null primary phone number causes a NullPointerException. After every "+1" is removed
		// and the ends are trimmed, the rest must parse as a long: "+1 5551234567" becomes
		// 5551234567, while any other punctuation throws NumberFormatException.
		String phonenumber = ss.decryptFromSymmetricKey(me.getPrimaryPhoneNumber().getEncryptedPhoneNumber());
		phonenumber = phonenumber.replace("+1", "");
		phonenumber = phonenumber.trim();
		this.phonenumber = Long.parseLong(phonenumber);
	}
	
	@Id
	@ManyToOne
	@JoinColumn(name = "account", nullable = false)
	public AccountDbObject getMe() {
		return me;
	}
	public void setMe(AccountDbObject me) {
		this.me = me;
	}

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public Long getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(Long phonenumber) {
		this.phonenumber = phonenumber;
	}
	
	
	
}
