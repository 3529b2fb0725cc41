/*
 * Carries one payment between JSON and Java code: Jackson fills it through its setters and reads
 * it through its annotated getters, skipping null values on output and unknown keys on input. Most
 * fields are plain values. The account, display-name, avatar, instrument and bill references are
 * held as Guava Optional and exposed as plain nullable Strings, so JSON sees strings while the
 * object can tell a never-set field (null) from one set to null (absent). setP2PType derives
 * p2pType and approvalNeeded from paymentType and payToBHAccountApprovalStatus, so it must be
 * called after those are set. Equality and hashing compare values over nearly every field.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * NON_NULL drops every property whose getter returns null from the output, so an Optional-backed
 * field that was never set, or was set to null, is omitted rather than written as null.
 * ignoreUnknown lets input carry keys that this class has no setter for.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDto extends BaseJsonObject implements Serializable {

    /**
     * Fixed so that instances serialized by one build can still be read by another as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Jackson writes and reads enum constants by name by default, so renaming a constant changes
     * what the JSON carries.
     */
    public enum Status {
        REQUESTED,
        INITIATED,
        PENDING,
        IN_PROGRESS,
        CHARGED,
        COMPLETED,
        SETTLED,
        CANCELED,
        FAILED,
        REFUNDED
    }

    /**
     * setP2PType tells apart only P2P_SEND and P2P_REQUEST and treats every other constant,
     * including UNKNOWN, the same way.
     */
    public enum Type {
        UNKNOWN,
        P2P_SEND,
        P2P_REQUEST,
        P2P_FUNDING,
        CUSTOMER_BILL_PMT,
        BILL_PAYMENT_TO_BILLER,
        CUSTOMER_BILL_FUNDING,
        CUSTOMER_ACCOUNT_FUNDING,
        CUSTOMER_WITHDRAW,
        REFUND_TO_CUSTOMER
    }

    /**
     * Set by setP2PType: OUTGOING for P2P_SEND, INCOMING for P2P_REQUEST.
     */
    public enum P2pType {
        OUTGOING,
        INCOMING
    }

    /**
     * A separate type from Status, so ApprovalStatus.PENDING and Status.PENDING are different
     * constants and never equal each other.
     */
    public enum ApprovalStatus {
        PENDING,
        APPROVED,
        DECLINED,
        EXPIRED
    }

    private String id;

    private DateTime createdOnTimestamp;

    private DateTime payOnTimestamp;

    private Status status;

    private Amount baseAmount;

    private List<Schedule> paymentSchedules;

    private String failureReason;

    /**
     * Optional-wrapped fields like this one have three states: null when the setter was never
     * called, absent when it was called with null, present otherwise; the getter maps the first
     * two to null.
     */
    private Optional<String> payToDotComAccountId;

    private Optional<String> payToDotComAccountDisplayName;

    private Optional<String> payToDotComAvatarUrl;

    private String payToName;

    private AddressDto payToAddress;

    private String payToMemoLine;

    private Optional<String> payToInstrumentId;

    private Optional<String> payToBillId;

    private UserReference payToInvitation;

    private Optional<String> sourceDotComAccountId;

    private Optional<String> sourceDotComDisplayName;

    private Optional<String> sourceDotComAvatarUrl;

    private String fundingInstrumentId;

    private UserReference sourceInvitation;

    private PaymentDto.ApprovalStatus sourceBHAccountApprovalStatus;

    private PaymentDto.ApprovalStatus payToBHAccountApprovalStatus;

    /**
     * Starts as false rather than null, so NON_NULL still writes it for a new object; the copy
     * constructor overwrites it with the source's value, which may be null.
     */
    private Boolean recurrMonthly = false;

    private Amount fee;

    private P2pType p2pType;

    /**
     * Stays null until setP2PType or setApprovalNeeded assigns it, and setP2PType assigns it only
     * in some branches, so readers must handle null.
     */
    private Boolean approvalNeeded;

    private String imageUrl;

    /**
     * Input to setP2PType. It takes no part in equals or hashCode, so two payments that differ
     * only in this type compare equal.
     */
    private Type paymentType;

    /**
     * Builds an empty object whose fields are then filled through setters, which is how Jackson
     * builds it by default.
     */
    public PaymentDto() {
    }

    /**
     * Assigns fields one by one, so the copy shares the same Amount, list, DateTime, address and
     * invitation objects with the source instead of duplicating them. payToBillId, p2pType,
     * approvalNeeded, imageUrl and paymentType are not assigned here and stay null on the copy, so
     * paymentType must be set and setP2PType called again if the copy needs them. A null argument
     * throws NullPointerException at the first field read.
     */
    public PaymentDto(PaymentDto paymentDto) {
        id = paymentDto.id;
        baseAmount = paymentDto.baseAmount;
        status = paymentDto.status;
        createdOnTimestamp = paymentDto.createdOnTimestamp;
        payOnTimestamp = paymentDto.payOnTimestamp;
        paymentSchedules = paymentDto.paymentSchedules;
        payToDotComAccountId = paymentDto.payToDotComAccountId;
        payToDotComAccountDisplayName = paymentDto.payToDotComAccountDisplayName;
        payToDotComAvatarUrl = paymentDto.payToDotComAvatarUrl;
        payToName = paymentDto.payToName;
        payToAddress = paymentDto.payToAddress;
        payToMemoLine = paymentDto.payToMemoLine;
        payToInstrumentId = paymentDto.payToInstrumentId;
        sourceDotComAccountId = paymentDto.sourceDotComAccountId;
        sourceDotComDisplayName = paymentDto.sourceDotComDisplayName;
        sourceDotComAvatarUrl = paymentDto.sourceDotComAvatarUrl;
        fundingInstrumentId = paymentDto.fundingInstrumentId;
        sourceBHAccountApprovalStatus = paymentDto.sourceBHAccountApprovalStatus;
        payToBHAccountApprovalStatus = paymentDto.payToBHAccountApprovalStatus;
        sourceInvitation = paymentDto.sourceInvitation;
        payToInvitation = paymentDto.payToInvitation;
        recurrMonthly = paymentDto.recurrMonthly;
        failureReason = paymentDto.failureReason;
        fee = paymentDto.fee;
    }

    /**
     * Must run after paymentType is set, and for requests after payToBHAccountApprovalStatus is
     * set; with a null paymentType it changes nothing. It takes no argument, so Jackson does not
     * treat it as a property setter and it has to be called explicitly.
     */
    public void setP2PType() {
        if (paymentType != null) {
            switch (paymentType) {
                // A send sets only p2pType; approvalNeeded keeps whatever value it already had.
                case P2P_SEND:
                    p2pType = P2pType.OUTGOING;
                    return;
                case P2P_REQUEST:
                    p2pType = P2pType.INCOMING;
                    // Example: P2P_REQUEST with payToBHAccountApprovalStatus PENDING gives
                    // INCOMING and approvalNeeded true; with APPROVED or null it gives INCOMING
                    // and leaves approvalNeeded unchanged. Calling equals on the constant keeps a
                    // null status from throwing.
                    if (ApprovalStatus.PENDING.equals(payToBHAccountApprovalStatus)) {
                        approvalNeeded = true;
                    }
                    return;
                // Every other type clears approvalNeeded but leaves p2pType untouched, so a
                // direction set earlier survives a later change of type.
                default:
                    approvalNeeded = false;
                    return;
            }
        }
    }

    @JsonProperty
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null both when the field was never set and when it was set to null; otherwise it
     * returns the stored string.
     */
    @JsonProperty(required = false)
    public String getPayToDotComAccountId() {
        if (payToDotComAccountId == null) {
            return null;
        } else {
            return payToDotComAccountId.orNull();
        }
    }

    @JsonProperty(required = false)
    public void setPayToDotComAccountId(String payToDotComAccountId) {
        // fromNullable turns a null argument into an absent Optional, so the field is non-null
        // after any call. This matters to equals: an object whose setter received null differs
        // from one whose setter was never called.
        this.payToDotComAccountId = Optional.fromNullable(payToDotComAccountId);
    }

    @JsonProperty(required = false)
    public String getPayToDotComAccountDisplayName() {
        if (payToDotComAccountDisplayName == null) {
            return null;
        } else {
            return payToDotComAccountDisplayName.orNull();
        }
    }

    @JsonProperty(required = false)
    public void setPayToDotComAccountDisplayName(String payToDotComAccountDisplayName) {
        this.payToDotComAccountDisplayName = Optional.fromNullable(payToDotComAccountDisplayName);
    }

    @JsonProperty
    public Amount getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(Amount preRoundUpAmount) {
        this.baseAmount = preRoundUpAmount;
    }

    @JsonProperty
    public DateTime getPayOnTimestamp() {
        return payOnTimestamp;
    }

    public void setPayOnTimestamp(DateTime payOnTimestamp) {
        this.payOnTimestamp = payOnTimestamp;
    }

    @JsonProperty(required = false)
    public String getFundingInstrumentId() {
        return fundingInstrumentId;
    }

    public void setFundingInstrumentId(String fundingInstrumentId) {
        this.fundingInstrumentId = fundingInstrumentId;
    }

    @JsonProperty(required = false)
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @JsonProperty(required = false)
    public List<Schedule> getPaymentSchedules() {
        // Returns the stored list itself, so a caller that changes it changes this payment too.
        return paymentSchedules;
    }

    public void setPaymentSchedules(List<Schedule> paymentSchedules) {
        this.paymentSchedules = paymentSchedules;
    }

    @JsonProperty(required = false)
    public DateTime getCreatedOnTimestamp() {
        return createdOnTimestamp;
    }

    public void setCreatedOnTimestamp(DateTime createdOnTimestamp) {
        this.createdOnTimestamp = createdOnTimestamp;
    }

    @JsonProperty(required = false)
    public String getPayToDotComAvatarUrl() {
        if (payToDotComAvatarUrl == null) {
            return null;
        } else {
            return payToDotComAvatarUrl.orNull();
        }
    }

    public void setPayToDotComAvatarUrl(String payToDotComAvatarUrl) {
        this.payToDotComAvatarUrl = Optional.fromNullable(payToDotComAvatarUrl);
    }

    @JsonProperty(required = false)
    public String getPayToName() {
        return payToName;
    }

    public void setPayToName(String payToName) {
        this.payToName = payToName;
    }

    @JsonProperty(required = false)
    public String getPayToMemoLine() {
        return payToMemoLine;
    }

    public void setPayToMemoLine(String payToMemoLine) {
        this.payToMemoLine = payToMemoLine;
    }

    @JsonProperty(required = false)
    public String getPayToInstrumentId() {
        if (payToInstrumentId == null) {
            return null;
        } else {
            return payToInstrumentId.orNull();
        }
    }

    public void setPayToInstrumentId(String payToInstrumentId) {
        this.payToInstrumentId = Optional.fromNullable(payToInstrumentId);
    }

    /**
     * Unwraps the Optional like the other getters; with no JsonProperty annotation it relies on
     * Jackson's default detection of public getters.
     */
    public String getPayToBillId() {
        if (payToBillId == null) {
            return null;
        } else {
            return payToBillId.orNull();
        }
    }

    public void setPayToBillId(String payToBillId) {
        this.payToBillId = Optional.fromNullable(payToBillId);
    }

    @JsonProperty(required = false)
    public AddressDto getPayToAddress() {
        return payToAddress;
    }

    public void setPayToAddress(AddressDto payToAddress) {
        this.payToAddress = payToAddress;
    }

    @JsonProperty(required = false)
    public UserReference getPayToInvitation() {
        return payToInvitation;
    }

    public void setPayToInvitation(UserReference payToInvitation) {
        this.payToInvitation = payToInvitation;
    }

    @JsonProperty(required = false)
    public String getSourceDotComAccountId() {
        if (sourceDotComAccountId == null) {
            return null;
        } else {
            return sourceDotComAccountId.orNull();
        }
    }

    public void setSourceDotComAccountId(String sourceDotComAccountId) {
        this.sourceDotComAccountId = Optional.fromNullable(sourceDotComAccountId);
    }

    @JsonProperty(required = false)
    public String getSourceDotComDisplayName() {
        if (sourceDotComDisplayName == null) {
            return null;
        } else {
            return sourceDotComDisplayName.orNull();
        }
    }

    public void setSourceDotComDisplayName(String sourceDotComDisplayName) {
        this.sourceDotComDisplayName = Optional.fromNullable(sourceDotComDisplayName);
    }

    @JsonProperty(required = false)
    public String getSourceDotComAvatarUrl() {
        if (sourceDotComAvatarUrl == null) {
            return null;
        } else {
            return sourceDotComAvatarUrl.orNull();
        }
    }

    public void setSourceDotComAvatarUrl(String sourceDotComAvatarUrl) {
        this.sourceDotComAvatarUrl = Optional.fromNullable(sourceDotComAvatarUrl);
    }

    @JsonProperty
    public PaymentDto.ApprovalStatus getSourceBHAccountApprovalStatus() {
        return sourceBHAccountApprovalStatus;
    }

    public void setSourceBHAccountApprovalStatus(PaymentDto.ApprovalStatus sourceBHAccountApprovalStatus) {
        this.sourceBHAccountApprovalStatus = sourceBHAccountApprovalStatus;
    }

    @JsonProperty(required = false)
    public UserReference getSourceInvitation() {
        return sourceInvitation;
    }

    public void setSourceInvitation(UserReference sourceInvitation) {
        this.sourceInvitation = sourceInvitation;
    }

    @JsonProperty(required = false)
    public ApprovalStatus getPayToBHAccountApprovalStatus() {
        return payToBHAccountApprovalStatus;
    }

    public void setPayToBHAccountApprovalStatus(ApprovalStatus payToBHAccountApprovalStatus) {
        this.payToBHAccountApprovalStatus = payToBHAccountApprovalStatus;
    }

    @JsonProperty(required = false)
    public Boolean getRecurrMonthly() {
        return recurrMonthly;
    }

    public void setRecurrMonthly(Boolean recurrMonthly) {
        this.recurrMonthly = recurrMonthly;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public Amount getFee() {
        return fee;
    }

    public void setFee(Amount fee) {
        this.fee = fee;
    }

    public P2pType getP2pType() {
        return p2pType;
    }

    public void setP2pType(P2pType p2pType) {
        this.p2pType = p2pType;
    }

    /**
     * A Boolean rather than a boolean: null means nothing has set it yet, and unboxing that null
     * in a boolean context throws.
     */
    public Boolean getApprovalNeeded() {
        return approvalNeeded;
    }

    public void setApprovalNeeded(Boolean approvalNeeded) {
        this.approvalNeeded = approvalNeeded;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Type getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Type paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Folds the 28 listed fields with the usual multiply-by-31 scheme, using 0 for null;
     * paymentType and any state inherited from BaseJsonObject are left out. Example: with the
     * first two fields null, result goes from 1 to 31 to 961, and int overflow simply wraps. Keep
     * it in step with equals by adding any new field to both or to neither.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((approvalNeeded == null) ? 0 : approvalNeeded.hashCode());
        result = prime * result + ((createdOnTimestamp == null) ? 0 : createdOnTimestamp.hashCode());
        result = prime * result + ((failureReason == null) ? 0 : failureReason.hashCode());
        result = prime * result + ((fee == null) ? 0 : fee.hashCode());
        result = prime * result + ((fundingInstrumentId == null) ? 0 : fundingInstrumentId.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + ((p2pType == null) ? 0 : p2pType.hashCode());
        result = prime * result + ((payOnTimestamp == null) ? 0 : payOnTimestamp.hashCode());
        result = prime * result + ((payToAddress == null) ? 0 : payToAddress.hashCode());
        result = prime * result + ((payToBHAccountApprovalStatus == null) ? 0 : payToBHAccountApprovalStatus.hashCode());
        result = prime * result + ((payToDotComAccountDisplayName == null) ? 0 : payToDotComAccountDisplayName.hashCode());
        result = prime * result + ((payToDotComAccountId == null) ? 0 : payToDotComAccountId.hashCode());
        result = prime * result + ((payToDotComAvatarUrl == null) ? 0 : payToDotComAvatarUrl.hashCode());
        result = prime * result + ((payToBillId == null) ? 0 : payToBillId.hashCode());
        result = prime * result + ((payToInstrumentId == null) ? 0 : payToInstrumentId.hashCode());
        result = prime * result + ((payToInvitation == null) ? 0 : payToInvitation.hashCode());
        result = prime * result + ((payToMemoLine == null) ? 0 : payToMemoLine.hashCode());
        result = prime * result + ((payToName == null) ? 0 : payToName.hashCode());
        result = prime * result + ((paymentSchedules == null) ? 0 : paymentSchedules.hashCode());
        result = prime * result + ((baseAmount == null) ? 0 : baseAmount.hashCode());
        result = prime * result + ((recurrMonthly == null) ? 0 : recurrMonthly.hashCode());
        result = prime * result + ((sourceBHAccountApprovalStatus == null) ? 0 : sourceBHAccountApprovalStatus.hashCode());
        result = prime * result + ((sourceDotComAccountId == null) ? 0 : sourceDotComAccountId.hashCode());
        result = prime * result + ((sourceDotComAvatarUrl == null) ? 0 : sourceDotComAvatarUrl.hashCode());
        result = prime * result + ((sourceDotComDisplayName == null) ? 0 : sourceDotComDisplayName.hashCode());
        result = prime * result + ((sourceInvitation == null) ? 0 : sourceInvitation.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    /**
     * Compares the same 28 fields as hashCode. Because of the getClass test, a subclass instance
     * never equals a plain PaymentDto even when every field matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PaymentDto other = (PaymentDto) obj;
        // Each reference field uses the same pattern: both null match, one null fails, otherwise
        // the field's own equals decides. Optional fields compare their wrapped values, so absent
        // equals absent.
        if (approvalNeeded == null) {
            if (other.approvalNeeded != null)
                return false;
        } else if (!approvalNeeded.equals(other.approvalNeeded))
            return false;
        if (createdOnTimestamp == null) {
            if (other.createdOnTimestamp != null)
                return false;
        } else if (!createdOnTimestamp.equals(other.createdOnTimestamp))
            return false;
        if (failureReason == null) {
            if (other.failureReason != null)
                return false;
        } else if (!failureReason.equals(other.failureReason))
            return false;
        if (fee == null) {
            if (other.fee != null)
                return false;
        } else if (!fee.equals(other.fee))
            return false;
        if (fundingInstrumentId == null) {
            if (other.fundingInstrumentId != null)
                return false;
        } else if (!fundingInstrumentId.equals(other.fundingInstrumentId))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (imageUrl == null) {
            if (other.imageUrl != null)
                return false;
        } else if (!imageUrl.equals(other.imageUrl))
            return false;
        // Enum constants are single instances, so comparing identity is enough and also handles
        // null.
        if (p2pType != other.p2pType)
            return false;
        if (payOnTimestamp == null) {
            if (other.payOnTimestamp != null)
                return false;
        } else if (!payOnTimestamp.equals(other.payOnTimestamp))
            return false;
        if (payToAddress == null) {
            if (other.payToAddress != null)
                return false;
        } else if (!payToAddress.equals(other.payToAddress))
            return false;
        if (payToBHAccountApprovalStatus != other.payToBHAccountApprovalStatus)
            return false;
        if (payToDotComAccountDisplayName == null) {
            if (other.payToDotComAccountDisplayName != null)
                return false;
        } else if (!payToDotComAccountDisplayName.equals(other.payToDotComAccountDisplayName))
            return false;
        if (payToDotComAccountId == null) {
            if (other.payToDotComAccountId != null)
                return false;
        } else if (!payToDotComAccountId.equals(other.payToDotComAccountId))
            return false;
        if (payToDotComAvatarUrl == null) {
            if (other.payToDotComAvatarUrl != null)
                return false;
        } else if (!payToDotComAvatarUrl.equals(other.payToDotComAvatarUrl))
            return false;
        if (payToBillId == null) {
            if (other.payToBillId != null)
                return false;
        } else if (!payToBillId.equals(other.payToBillId))
            return false;
        if (payToInstrumentId == null) {
            if (other.payToInstrumentId != null)
                return false;
        } else if (!payToInstrumentId.equals(other.payToInstrumentId))
            return false;
        if (payToInvitation == null) {
            if (other.payToInvitation != null)
                return false;
        } else if (!payToInvitation.equals(other.payToInvitation))
            return false;
        if (payToMemoLine == null) {
            if (other.payToMemoLine != null)
                return false;
        } else if (!payToMemoLine.equals(other.payToMemoLine))
            return false;
        if (payToName == null) {
            if (other.payToName != null)
                return false;
        } else if (!payToName.equals(other.payToName))
            return false;
        // List equality depends on order, so the same schedules in a different order make the
        // payments unequal.
        if (paymentSchedules == null) {
            if (other.paymentSchedules != null)
                return false;
        } else if (!paymentSchedules.equals(other.paymentSchedules))
            return false;
        if (baseAmount == null) {
            if (other.baseAmount != null)
                return false;
        } else if (!baseAmount.equals(other.baseAmount))
            return false;
        if (recurrMonthly == null) {
            if (other.recurrMonthly != null)
                return false;
        } else if (!recurrMonthly.equals(other.recurrMonthly))
            return false;
        if (sourceBHAccountApprovalStatus != other.sourceBHAccountApprovalStatus)
            return false;
        if (sourceDotComAccountId == null) {
            if (other.sourceDotComAccountId != null)
                return false;
        } else if (!sourceDotComAccountId.equals(other.sourceDotComAccountId))
            return false;
        if (sourceDotComAvatarUrl == null) {
            if (other.sourceDotComAvatarUrl != null)
                return false;
        } else if (!sourceDotComAvatarUrl.equals(other.sourceDotComAvatarUrl))
            return false;
        if (sourceDotComDisplayName == null) {
            if (other.sourceDotComDisplayName != null)
                return false;
        } else if (!sourceDotComDisplayName.equals(other.sourceDotComDisplayName))
            return false;
        if (sourceInvitation == null) {
            if (other.sourceInvitation != null)
                return false;
        } else if (!sourceInvitation.equals(other.sourceInvitation))
            return false;
        if (status != other.status)
            return false;
        // Reached only when all 28 compared fields match.
        return true;
    }
    
}
