/*
 * Holds one household's state for JSON exchange: its identity, display text, a status from the
 * nested enum, lease and property details, and lists of roommates, pending roommates, bills and
 * invitations. Jackson builds it through the no-argument constructor and setters, while other code
 * can use the full constructor or chain the setters, most of which return this. Timestamps are
 * kept as Joda DateTime values but are read and written as epoch milliseconds. Null-valued
 * properties are left out of the JSON output, and unknown incoming properties are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

/**
 * A restful representation of a household.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class HouseholdDto extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Lifecycle states a household can be in; the DTO only carries the value and applies no
   * transition rules itself.
   */
  public static enum Status {
    REQUESTED,
    APPROVED,
    ARCHIVED,
    REVOKED
  }
  
  private String id;
  private String displayName;

  private Status status;
  private String tagLine;
  private String notes;
  
  /**
   * Returns this so calls can chain, as most setters here do; setPendingRoommates and
   * setInvitations return void instead.
   */
  public HouseholdDto setTagLine(String tagLine) {
    this.tagLine = tagLine;
    return this;
  }

  /**
   * Held as a DateTime but exposed only as epoch milliseconds through its getter and setter, so
   * JSON carries a number.
   */
  private DateTime creationTimestamp;
  
  private DateTime approvedTimestamp;

  /**
   * The approved roommates (profiles) of the household.
   */
  private List<AccountDto> roommates = new ArrayList<AccountDto>();
  
  /**
   * Starts as an empty list, and the full constructor does not set it, so it stays empty unless
   * setPendingRoommates replaces it; invitations behaves the same way.
   */
  private List<AccountDto> pendingRoommates = new ArrayList<AccountDto>();

  private List<BillDto> bills = new ArrayList<BillDto>();
  
  private List<InvitationDto> invitations = new ArrayList<InvitationDto>();
  
  private LeaseInformationDto leaseInformation;
  
  private PropertyInformationDto propertyInformation;
  
  private String imageKey;

  /**
   * Empty constructor for instantiating via Jackson.
   */
  public HouseholdDto() {
    // do nothing
  }

  /**
   * Constructor for direct instantiation.
   */
  public HouseholdDto(
      String id,
      String displayName,
      DateTime creationTimestamp,
      List<AccountDto> roommates,
      List<BillDto> bills,
      Status status,
      DateTime approvedTimestamp,
      String tagLine,
      LeaseInformationDto leaseInformation,
      PropertyInformationDto propertyInformation) {
    // Lists are stored by reference, not copied, so later changes the caller makes to roommates or
    // bills show up here, and a null list stays null instead of taking the empty default. Pending
    // roommates, invitations, notes and image key keep their defaults.
    this.id = id;
    this.displayName = displayName;
    this.creationTimestamp = creationTimestamp;
    this.roommates = roommates;
    this.bills = bills;
    this.status = status;
    this.approvedTimestamp = approvedTimestamp;
    this.tagLine = tagLine;
    this.leaseInformation = leaseInformation;
    this.propertyInformation = propertyInformation;
  }

  @JsonProperty
  public String getId() {
    return id;
  }
  
  public HouseholdDto setId(String id) {
    this.id = id;
    return this;
  }

  @JsonProperty
  public String getDisplayName() {
    return displayName;
  }

  @JsonProperty
  public Long getCreationTimestamp() {
    // Guards against a DTO built without a timestamp; returning null lets the NON_NULL rule drop
    // the property from the JSON instead of throwing.
    if (creationTimestamp == null) {
      return null;
    }
    // For example, one second after midnight UTC at the start of 1970 gives 1000.
    return creationTimestamp.getMillis();
  }

  @JsonProperty
  public List<AccountDto> getRoommates() {
    // Returns the held list itself, so a caller that adds to it changes this DTO.
    return roommates;
  }

  public HouseholdDto setRoommates(List<AccountDto> roommates) {
    this.roommates = roommates;
    return this;
  }

  @JsonProperty
  public List<BillDto> getBills() {
    return bills;
  }

  @JsonProperty
  public Status getStatus() {
    return status;
  }

  @JsonProperty
  public Long  getApprovedTimestamp() {
    if (approvedTimestamp == null) {
      return null;
    }
    return approvedTimestamp.getMillis();
  }
  
  @JsonProperty
  public LeaseInformationDto getLeaseInformation() {
    return leaseInformation;
  }
  
  @JsonProperty
  public PropertyInformationDto getPropertyInformation() {
    return propertyInformation;
  }

  @JsonProperty
  public String getTagLine() {
    return tagLine;
  }
  
  @JsonProperty
  public String getImageKey() {
    return imageKey;
  }
  
  @JsonProperty
  public String getNotes() {
    return notes;
  }
  
  public HouseholdDto setNotes(String notes) {
    this.notes = notes;
    return this;
  }
  
  public HouseholdDto setImageKey(String imageKey) {
    this.imageKey = imageKey;
    return this;
  }

  public HouseholdDto setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public HouseholdDto setStatus(Status status) {
    this.status = status;
    return this;
  }

  public HouseholdDto setCreationTimestamp(Long creationTimestamp) {
    // The boxed value is passed to Joda's DateTime constructor, so 1000 becomes one second after
    // the epoch; see setApprovedTimestamp for how null is handled differently.
    this.creationTimestamp = new DateTime(creationTimestamp);
    return this;
  }

  public HouseholdDto setApprovedTimestamp(Long approvedTimestamp) {
    // Unlike the creation timestamp, null clears the field rather than becoming the current
    // instant.
    this.approvedTimestamp = approvedTimestamp == null ? null : new DateTime(approvedTimestamp);
    return this;
  }

  public HouseholdDto setBills(List<BillDto> bills) {
    this.bills = bills;
    return this;
  }
  
  public HouseholdDto setLeaseInformation(LeaseInformationDto leaseInformation) {
    this.leaseInformation = leaseInformation;
    return this;
  }
  
  public HouseholdDto setPropertyInformation(PropertyInformationDto propertyInformation) {
    this.propertyInformation = propertyInformation;
    return this;
  }
  

  public List<AccountDto> getPendingRoommates() {
    return pendingRoommates;
  }

  public void setPendingRoommates(List<AccountDto> pendingRoommates) {
    this.pendingRoommates = pendingRoommates;
  }
  
  public List<InvitationDto> getInvitations() {
    return invitations;
  }
  
  public void setInvitations(List<InvitationDto> invitations) {
    this.invitations = invitations;
  }
  
  @Override
  public String toString() {
    // Lists are rendered by joining each element's toString with commas, and null lists or detail
    // objects print as an empty string rather than being dereferenced; notes, image key and
    // invitations are not included.
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("displayName", displayName)
        .add("status", status)
        .add("creationTimestamp", creationTimestamp)
        .add("approvedTimestamp", approvedTimestamp)
        .add("roommates", roommates != null ? Joiner.on(",").join(roommates) : "")
        .add("pendingRoommates", pendingRoommates != null ? Joiner.on(",").join(pendingRoommates) : "")
        .add("bills", bills != null ? Joiner.on(",").join(bills) : "")
        .add("tagLine", tagLine)
        .add("leaseInformation", leaseInformation != null ? leaseInformation.toString() : "")
        .add("propertyInformation", propertyInformation != null ? propertyInformation.toString() : "")
        .toString();
  }
}
