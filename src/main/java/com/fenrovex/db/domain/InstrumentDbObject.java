/*
 * Maps a funding instrument of an account: display data, bank or card type, lifecycle status,
 * vendor, the encrypted vendor key, card expiry, its place in the account's order of use and an
 * optional billing address. Envers records its revisions, and the id and timestamp accessors
 * override VersionedEntity's. A deletion is recorded in the row itself, through status and
 * orderOfUse, not by removing the row. So code that lists usable instruments has to filter on both
 * fields' meanings.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Vendor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * A funding source of an account. The vendor's key for it is stored only encrypted.
 */
@Entity
@Audited
@Table(name = "instruments")
public class InstrumentDbObject extends VersionedEntity {

	/**
	 * Stored by name.
	 */
	public enum Type {
		/**
		 * Stored as the constant's name: new constants can go anywhere in the list, but existing
		 * names must stay or stored rows stop loading.
		 */
		ACH, CREDIT_CARD, DEBIT_CARD
	}

	/**
	 * Stored by name.
	 */
	public enum CardType {
		/**
		 * Its column is nullable, so an instrument with no card network can leave it unset.
		 */
		VISA, MASTER_CARD, DISCOVER, AMEX
	}

	/**
	 * Stored by name; DELETED rows are kept and filtered out by the queries.
	 */
	public enum Status {
		/**
		 * The status column is not null and the field has no default, so a status must be set
		 * before save.
		 */
		PENDING, VERIFIED, DELETED
	}

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * A required owner with no cascade, so the account must already be persistent.
	 */
	private AccountDbObject account;
	private String displayName;
	private String accountMask;
	private Type type;
	private CardType cardType;
	private Status status;
	/**
	 * The vendor and the encrypted key are both required and belong together: the key refers to an
	 * entry at this vendor.
	 */
	private Vendor vendor;
	private String encryptedForeignKey;
	/**
	 * Month and year are separate nullable integers. This mapping enforces no range on either.
	 */
	private Integer expMonth;
	private Integer expYear;
	/**
	 * Not null and without a default here, so a new instrument needs an order value before save.
	 */
	private Integer orderOfUse;
	private AddressDbObject billingAddress;

	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Override
	@Column(nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@ManyToOne
	@JoinColumn(name = "account_id", nullable = false)
	public AccountDbObject getAccount() {
		return account;
	}

	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	@Column(nullable = true)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Column(nullable = true)
	public String getAccountMask() {
		return accountMask;
	}

	public void setAccountMask(String accountMask) {
		this.accountMask = accountMask;
	}

	/**
	 * Null for a card whose type the BIN lookup could not tell.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	/**
	 * Stored as a large object holding only ciphertext. This class neither encrypts nor decrypts,
	 * so callers do both.
	 */
	@Lob
	@Column(nullable = false)
	public String getEncryptedForeignKey() {
		return encryptedForeignKey;
	}

	public void setEncryptedForeignKey(String encryptedForeignKey) {
		this.encryptedForeignKey = encryptedForeignKey;
	}

	@Column(nullable = true)
	public Integer getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(Integer expMonth) {
		this.expMonth = expMonth;
	}

	@Column(nullable = true)
	public Integer getExpYear() {
		return expYear;
	}

	public void setExpYear(Integer expYear) {
		this.expYear = expYear;
	}

	/**
	 * 0 marks the account's default instrument; a deleted instrument gets -1.
	 */
	@Column(nullable = false)
	public Integer getOrderOfUse() {
		return orderOfUse;
	}

	public void setOrderOfUse(Integer orderOfUse) {
		this.orderOfUse = orderOfUse;
	}

	/**
	 * Not cascaded: the DAO saves the address itself. Several instruments may share one address.
	 */
	@ManyToOne
	@JoinColumn(name = "billing_address_id", nullable = true)
	public AddressDbObject getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(AddressDbObject billingAddress) {
		this.billingAddress = billingAddress;
	}
}
