package com.fenrovex.db.domain;

import com.fenrovex.domain.customercommunication.DeliveryMethod;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.envers.Audited;

/**
 * {@link CustomerCommunicationDbObject} represent the customer communication process table
 */
@Entity
@Audited
@Table(name="customer_communication")
public class CustomerCommunicationDbObject extends VersionedEntity {

	/**
	 * No generator is declared for this id, unlike the other entities here, so it must be assigned
	 * before the row is saved.
	 */
	private String id;
	private AccountDbObject account;
	private InvitationDbObject invitation;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * Every notification association cascades all operations, so saving or deleting this row saves
	 * or deletes the linked notification rows too.
	 */
	private EmailNotificationDbObject emailNotification;
	private PushNotificationDbObject pushNotification;
	private TextNotificationDbObject textNotification;
	private InAppCardNotificationDbObject inAppCardNotification;
	/**
	 * Kept only in memory; the persisted form is the delimited string column written and read
	 * through getDeliveryOrderValue and setDeliveryOrderValue.
	 */
	private List<DeliveryMethod> deliveryOrder;
	/**
	 * Nullable, unlike the created and updated timestamps, so it may stay unset until delivery.
	 */
	private Long deliveryTimestamp;
	private Integer priority;
	/**
	 * Required on every row; this mapping declares no uniqueness for it.
	 */
	private String idempotencyKey;
	
	/* (non-Javadoc)
	 * @see com.fenrovex.db.domain.VersionedEntity#getId()
	 */
	@Override
	@Id
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.fenrovex.db.domain.VersionedEntity#setId(java.lang.String)
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the AccountDbObject
	 */
	@ManyToOne
	@JoinColumn(name = "account_id", nullable = true)
	public AccountDbObject getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the AccountDbObject to set
	 */
	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * @return the invitation
	 */
	@ManyToOne
	@JoinColumn(name = "invitation_id", nullable = true)
	public InvitationDbObject getInvitation() {
		return invitation;
	}

	/**
	 * @param invitation
	 *            the invitation to set
	 */
	public void setInvitation(InvitationDbObject invitation) {
		this.invitation = invitation;
	}


	/**
	 * @return the createdTimestamp
	 */
	@Override
	@Column(nullable=false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	/**
	 * @param createTimestamp the createdTimestamp to set
	 */
	@Override
	public void setCreatedTimestamp(Long createTimestamp) {
		this.createdTimestamp = createTimestamp;
	}

	/**
	 * @return the updatedTimestamp
	 */
	@Override
	@Column(nullable=false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	/**
	 * @param updatedTimestamp the updatedTimestamp to set
	 */
	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}
	

	/**
	 * @return the emailNotification
	 */
	@OneToOne
	@Cascade({CascadeType.ALL})
	@JoinColumn(name = "email_notification_id", nullable = true)
	public EmailNotificationDbObject getEmailNotification() {
		return emailNotification;
	}

	/**
	 * @param emailNotification the emailNotification to set
	 */
	public void setEmailNotification(EmailNotificationDbObject emailNotification) {
		this.emailNotification = emailNotification;
	}

	/**
	 * @return the {@link PushNotificationDbObject}
	 */
	@OneToOne
	@Cascade({CascadeType.ALL})
	@JoinColumn(name = "push_notification_id", nullable = true)
	public PushNotificationDbObject getPushNotification() {
		return pushNotification;
	}

	/**
	 * @param pushNotification the {@link PushNotificationDbObject} to set
	 */
	public void setPushNotification(
			PushNotificationDbObject pushNotification) {
		this.pushNotification = pushNotification;
	}

	/**
	 * @return the {@link TextNotificationDbObject}
	 */
	@OneToOne
	@Cascade({CascadeType.ALL})
	@JoinColumn(name = "text_notification_id", nullable = true)
	public TextNotificationDbObject getTextNotification() {
		return textNotification;
	}

	/**
	 * @param textNotification
	 *            the {@link TextNotificationDbObject} to set
	 */
	public void setTextNotification(TextNotificationDbObject textNotification) {
		this.textNotification = textNotification;
	}

	/**
	 * @return the {@link InAppCardNotificationDbObject}
	 */
	@OneToOne
	@Cascade({CascadeType.ALL})
	@JoinColumn(name = "in_app_card_notification_id", nullable = true)
	public InAppCardNotificationDbObject getInAppCardNotification() {
		return inAppCardNotification;
	}

	/**
	 * @param inAppCardNotification
	 *            the {@link InAppCardNotificationDbObject} to set
	 */
	public void setInAppCardNotification(
			InAppCardNotificationDbObject inAppCardNotification) {
		this.inAppCardNotification = inAppCardNotification;
	}

	
	/**
	 * @return the deliveryOrder
	 */
	@Transient
	public List<DeliveryMethod> getDeliveryOrder() {
		return deliveryOrder;
	}
	
	/**
	 * @param deliveryOrder the deliveryOrder to set
	 */
	@Transient
	public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
	}
	
	/**
	 * @return the deliveryOrder string value
	 */
	@Column(nullable=false)
	public String getDeliveryOrderValue() {
		// This is the mapped column for the delivery order. A list of two methods is stored as
		// their names joined by ';', and an empty list gives "", but a null list gives null, which
		// the non-null column will reject on flush.
		return EnumListUtil.toStringValue(deliveryOrder);
	}

	/**
	 * @param deliveryOrder the deliveryOrder set string value to set
	 */
	public void setDeliveryOrderValue(String deliveryOrder) {
		// Replaces the list whenever the entity is loaded. A null or empty column value gives an
		// empty list, and a name that is not a DeliveryMethod constant throws
		// IllegalArgumentException.
		this.deliveryOrder = EnumListUtil.buildEnumList (DeliveryMethod.class, deliveryOrder);
	}

	/**
	 * @return the deliveryTimestamp
	 */
	@Column(nullable=true)
	public Long getDeliveryTimestamp() {
		return deliveryTimestamp;
	}

	/**
	 * @param deliveryTimestamp the deliveryTimestamp to set
	 */
	public void setDeliveryTimestamp(Long deliveryTimestamp) {
		this.deliveryTimestamp = deliveryTimestamp;
	}
	
	/**
	 * @return the priority
	 */
	@Column(nullable=false)
	public Integer getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * @return the idempotencyKey
	 */
	@Column(nullable=false)
	public String getIdempotencyKey() {
		return idempotencyKey;
	}

	/**
	 * @param idempotencyKey the idempotencyKey to set
	 */
	public void setIdempotencyKey(String idempotencyKey) {
		this.idempotencyKey = idempotencyKey;
	}

}
