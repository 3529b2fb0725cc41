/*
 * Models a vendor-held funding source of an account and converts it to and from its API DTO and
 * database object through two shared Orika mappers. Nested enums turn BIN lookup text into an
 * instrument type and a card brand, returning null for anything unrecognised; MetaData pairs those
 * two results. isValid gates storage by checking the required fields in a fixed order. equals and
 * hashCode cover every field except the two timestamps, and they reduce the account to its id.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Objects;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A funding source of an account held at a vendor: a bank account (ACH) or a card. The vendor's
 * key for it is kept only in encrypted form.
 */
public class Instrument {

	private static final Logger LOG = LoggerFactory.getLogger(Instrument.class);
	/**
	 * DTO_MAPPER serves the InstrumentDto conversions and DB_MAPPER the InstrumentDbObject ones;
	 * both are static and shared by all instances.
	 */
	private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;
	private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

	public enum Type {
		ACH, CREDIT_CARD, DEBIT_CARD;

		/**
		 * Maps a BIN lookup card type ("CREDIT", "DEBIT") to a type; anything else gives null.
		 */
		public static Type fromBinList(String cardType) {
			// equalsIgnoreCase is false for a null argument, so null falls through to the null
			// result. "credit" and "Credit" both give CREDIT_CARD.
			if ("CREDIT".equalsIgnoreCase(cardType)) {
				return CREDIT_CARD;
			}
			else if ("DEBIT".equalsIgnoreCase(cardType)) {
				return DEBIT_CARD;
			}
			return null;
		}
	}

	public enum CardType {
		VISA, MASTER_CARD, DISCOVER, AMEX;

		/**
		 * Maps a BIN lookup brand ("VISA", "MASTERCARD", "AMERICAN EXPRESS", "DISCOVER") to a card
		 * type; an unknown brand gives null.
		 */
		public static CardType fromBinList(String brand) {
			if (brand == null) {
				return null;
			}
			// Stripping every non-letter before upper-casing lets spellings differ in spaces and
			// punctuation: "American Express" becomes "AMERICANEXPRESS" and "Master-Card" becomes
			// "MASTERCARD".
			String normalized = brand.replaceAll("[^A-Za-z]", "").toUpperCase();
			switch (normalized) {
				case "VISA":
					return VISA;
				case "MASTERCARD":
					return MASTER_CARD;
				case "DISCOVER":
					return DISCOVER;
				case "AMEX":
				// Both the short and the full brand name map to AMEX.
				case "AMERICANEXPRESS":
					return AMEX;
				default:
					return null;
			}
		}
	}

	/**
	 * PENDING until verified (a confirmed challenge deposit for bank accounts, a known card type for
	 * cards); DELETED instruments are kept but no longer listed.
	 */
	public enum Status {
		PENDING, VERIFIED, DELETED
	}

	/**
	 * What a card number's BIN tells about the card.
	 */
	public static class MetaData {
		private Type type;
		private CardType cardType;

		public MetaData() {
		}

		public MetaData(Type type, CardType cardType) {
			this.type = type;
			this.cardType = cardType;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public CardType getCardType() {
			return cardType;
		}

		public void setCardType(CardType cardType) {
			this.cardType = cardType;
		}
	}

	private String id;
	private DateTime createdTimestamp;
	private DateTime updatedTimestamp;
	private Account account;
	private String displayName;
	private String accountMask;
	private Type type;
	private CardType cardType;
	private Status status;
	private Vendor vendor;
	private String encryptedForeignKey;
	private Integer expMonth;
	private Integer expYear;
	/**
	 * isValid requires orderOfUse, but no rule on its values, such as uniqueness or range, is
	 * enforced here.
	 */
	private Integer orderOfUse;
	private Address billingAddress;

	/**
	 * Checks what a new instrument needs before it is stored; the first missing item is logged.
	 */
	public boolean isValid() {
		// The checks run in this order and stop at the first failure, so an instrument missing
		// both account and vendor logs only the account message. Type, card type, expiry and
		// billing address are not checked.
		if (account == null) {
			LOG.error("An instrument must belong to an account.");
			return false;
		}
		else if (Strings.isNullOrEmpty(encryptedForeignKey)) {
			LOG.error("An instrument must have the vendor's key.");
			return false;
		}
		else if (vendor == null) {
			LOG.error("An instrument must have a vendor.");
			return false;
		}
		else if (status == null) {
			LOG.error("An instrument must have a status.");
			return false;
		}
		else if (orderOfUse == null) {
			LOG.error("An instrument must have an order of use.");
			return false;
		}
		return true;
	}

	public static Instrument fromInstrumentDto(InstrumentDto dtoObj) {
		return DTO_MAPPER.map(dtoObj, Instrument.class);
	}

	public InstrumentDto toInstrumentDto() {
		return DTO_MAPPER.map(this, InstrumentDto.class);
	}

	/**
	 * List conversion goes through the same mapper as single conversion, so field rules match
	 * between a single result and a list result.
	 */
	public static List<InstrumentDto> toDtoList(List<Instrument> instruments) {
		return DTO_MAPPER.mapAsList(instruments, InstrumentDto.class);
	}

	public static Instrument fromInstrumentDbObject(InstrumentDbObject dbObj) {
		return DB_MAPPER.map(dbObj, Instrument.class);
	}

	public InstrumentDbObject toInstrumentDbObject() {
		return DB_MAPPER.map(this, InstrumentDbObject.class);
	}

	/**
	 * The database-side counterpart of toDtoList, turning stored objects into domain objects in
	 * one call.
	 */
	public static List<Instrument> fromDbObjectList(List<InstrumentDbObject> dbObjects) {
		return DB_MAPPER.mapAsList(dbObjects, Instrument.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DateTime getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(DateTime createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public DateTime getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(DateTime updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAccountMask() {
		return accountMask;
	}

	public void setAccountMask(String accountMask) {
		this.accountMask = accountMask;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	public String getEncryptedForeignKey() {
		return encryptedForeignKey;
	}

	public void setEncryptedForeignKey(String encryptedForeignKey) {
		this.encryptedForeignKey = encryptedForeignKey;
	}

	public Integer getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(Integer expMonth) {
		this.expMonth = expMonth;
	}

	public Integer getExpYear() {
		return expYear;
	}

	public void setExpYear(Integer expYear) {
		this.expYear = expYear;
	}

	public Integer getOrderOfUse() {
		return orderOfUse;
	}

	public void setOrderOfUse(Integer orderOfUse) {
		this.orderOfUse = orderOfUse;
	}

	public Address getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	/**
	 * The account enters only by its id, as the account may in turn refer to this instrument.
	 */
	@Override
	public int hashCode() {
		// The timestamps are left out, so two copies that differ only in createdTimestamp or
		// updatedTimestamp hash alike. This must stay in step with equals.
		return Objects.hash(id, accountId(), displayName, accountMask, type, cardType, status, vendor,
				encryptedForeignKey, expMonth, expYear, orderOfUse, billingAddress);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Instrument other = (Instrument) obj;
		// Accounts compare by id only. Two instruments pointing at different Account objects with
		// the same id are equal on that field, and so are two with no account.
		return Objects.equals(id, other.id) && Objects.equals(accountId(), other.accountId())
				&& Objects.equals(displayName, other.displayName) && Objects.equals(accountMask, other.accountMask)
				&& type == other.type && cardType == other.cardType && status == other.status
				&& vendor == other.vendor && Objects.equals(encryptedForeignKey, other.encryptedForeignKey)
				&& Objects.equals(expMonth, other.expMonth) && Objects.equals(expYear, other.expYear)
				&& Objects.equals(orderOfUse, other.orderOfUse) && Objects.equals(billingAddress, other.billingAddress);
	}

	/**
	 * Null-safe: an instrument with no account yields null rather than throwing.
	 */
	private String accountId() {
		return account == null ? null : account.getId();
	}
}
