package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Property details for a listing. Every count and rating column is nullable, so null means not
 * provided rather than zero. Related entities are not audited.
 */
@Entity
@Table(name = "property_information")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class PropertyInformationDbObject {

  private String id;
  private PropertyTypeDbEnum buildingType;
  private Integer numberOfBedrooms;
  private Integer numberOfBathrooms;
  private Integer numberOfCommonSpaces;
  private Integer numberOfGarageParkingSpaces;
  private Integer numberOfDrivewayParkingSpots;
  private PropertySizeDbEnum yardSize;
  private LaundryFacilityDbEnum laundryFacility;
  private MoneyDbObject laundryFee;
  /**
   * The ratings have no range enforced here; any Integer, including negative values, is stored.
   */
  private Integer proximityRating;
  private Integer neighborhoodSafetyRating;
  private Integer unitModernRating;
  private Integer streetNoiseRating;

  /** Property id */
  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getId() {
    return id;
  }

  /** Sets property id */
  public void setId(String id) {
    this.id = id;
  }

  /** Type of property */
  @Enumerated(EnumType.STRING)
  public PropertyTypeDbEnum getBuildingType() {
    return buildingType;
  }

  /** Sets type of property */
  public void setBuildingType(PropertyTypeDbEnum buildingType) {
    this.buildingType = buildingType;
  }

  /** Number of bedrooms */
  @Column(nullable = true)
  public Integer getNumberOfBedrooms() {
    return numberOfBedrooms;
  }

  /** Sets number of bedrooms */
  public void setNumberOfBedrooms(Integer numberOfBedrooms) {
    this.numberOfBedrooms = numberOfBedrooms;
  }

  /** Number of bathrooms */
  @Column(nullable = true)
  public Integer getNumberOfBathrooms() {
    return numberOfBathrooms;
  }

  /** Sets number of bathrooms */
  public void setNumberOfBathrooms(Integer numberOfBathrooms) {
    this.numberOfBathrooms = numberOfBathrooms;
  }

  /** Number of common spaces */
  @Column(nullable = true)
  public Integer getNumberOfCommonSpaces() {
    return numberOfCommonSpaces;
  }

  /** Sets number of common spaces */
  public void setNumberOfCommonSpaces(Integer numberOfCommonSpaces) {
    this.numberOfCommonSpaces = numberOfCommonSpaces;
  }

  /** Number of garage parking spaces */
  @Column(nullable = true)
  public Integer getNumberOfGarageParkingSpaces() {
    return numberOfGarageParkingSpaces;
  }

  /** Sets number of garage parking spaces */
  public void setNumberOfGarageParkingSpaces(Integer numberOfGarageParkingSpaces) {
    this.numberOfGarageParkingSpaces = numberOfGarageParkingSpaces;
  }

  /** Number of driveway spaces potentially available */
  @Column(nullable = true)
  public Integer getNumberOfDrivewayParkingSpots() {
    return numberOfDrivewayParkingSpots;
  }

  /** Sets number of driveway spaces potentially available */
  public void setNumberOfDrivewayParkingSpots(Integer numberOfDrivewayParkingSpots) {
    this.numberOfDrivewayParkingSpots = numberOfDrivewayParkingSpots;
  }

  /** Size of yard */
  @Enumerated(EnumType.STRING)
  @Column(nullable = true)
  public PropertySizeDbEnum getYardSize() {
    return yardSize;
  }

  /** Sets size of yard */
  public void setYardSize(PropertySizeDbEnum yardSize) {
    this.yardSize = yardSize;
  }

  /** Type of laundry available */
  @Enumerated(EnumType.STRING)
  @Column(nullable = true)
  public LaundryFacilityDbEnum getLaundryFacility() {
    return laundryFacility;
  }

  /** Sets type of laundry available */
  public void setLaundryFacility(LaundryFacilityDbEnum laundryFacility) {
    this.laundryFacility = laundryFacility;
  }

  /** Laundry fee */
  @Embedded
  @Column(nullable = true)
  public MoneyDbObject getLaundryFee() {
    return laundryFee;
  }

  /** Sets laundry fee */
  public void setLaundryFee(MoneyDbObject laundryFee) {
    this.laundryFee = laundryFee;
  }

  /** How close the property is to conveniences */
  @Column(nullable = true)
  public Integer getProximityRating() {
    return proximityRating;
  }

  /** Sets proximity rating */
  public void setProximityRating(Integer proximityRating) {
    this.proximityRating = proximityRating;
  }

  /** How safe the neighborhood is */
  @Column(nullable = true)
  public Integer getNeighborhoodSafetyRating() {
    return neighborhoodSafetyRating;
  }

  /** Sets neighborhood safety rating */
  public void setNeighborhoodSafetyRating(Integer neighborhoodSafetyRating) {
    this.neighborhoodSafetyRating = neighborhoodSafetyRating;
  }

  /** How modern the unit is */
  @Column(nullable = true)
  public Integer getUnitModernRating() {
    return unitModernRating;
  }

  /** Sets modern rating */
  public void setUnitModernRating(Integer unitModernRating) {
    this.unitModernRating = unitModernRating;
  }

  /** How noisy the property street is */
  @Column(nullable = true)
  public Integer getStreetNoiseRating() {
    return streetNoiseRating;
  }

  /** Sets street noise rating */
  public void setStreetNoiseRating(Integer streetNoiseRating) {
    this.streetNoiseRating = streetNoiseRating;
  }

}
