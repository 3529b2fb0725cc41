/*
 * Describes a rental property by building type, room and parking counts, yard and laundry details,
 * and four integer ratings. Jackson reads it through the annotated getters, and it can be filled
 * through setters, the all-fields constructor or the nested Builder. The Builder collects values
 * in its own fields and passes them by position to the constructor in build(), so the two must
 * keep the same parameter order. No value is checked: counts and ratings accept any int, including
 * negatives, and the enum and Amount fields may be null. Only the object-typed fields can be
 * dropped by the non-null rule; int fields are always written, as 0 when never set.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyInformationDto extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Jackson writes the constant name, so renaming a constant changes the value seen in JSON.
   */
  public enum Type {
    HOUSE, APT, DUPLEX;
  }

  /**
   * Yard size scale, with NONE as its own constant, separate from a null field.
   */
  public enum Size {
    NONE, SMALL, MEDIUM, LARGE;
  }

  /**
   * Laundry arrangement; any fee is held separately in laundryFee and is not checked against the
   * chosen constant.
   */
  public enum LaundryFacility {
    PRIVATE, PROPERTY_PRIVATE_FREE, PROPERTY_PRIVATE_FEE, NONE;
  }

  /**
   * Lets Jackson create an empty instance before applying setters; every int starts at 0 and every
   * object field at null.
   */
  public PropertyInformationDto() {

  }

  /**
   * Assigns each argument to the field of the same name with no validation and stores the Amount
   * reference as given; many of the parameters are adjacent ints, so a caller that swaps two of
   * them still compiles.
   */
  public PropertyInformationDto(Type buildingType, int numberOfBedrooms, int numberOfBathrooms, int numberOfCommonSpaces,
      int numberOfGarageParkingSpaces, int numberOfDrivewayParkingSpots, Size yardSize, LaundryFacility laundryFacility,
      Amount laundryFee, int proximityRating, int neighborhoodSafetyRating, int unitModernRating,
      int streetNoiseRating) {
    this.buildingType = buildingType;
    this.numberOfBedrooms = numberOfBedrooms;
    this.numberOfBathrooms = numberOfBathrooms;
    this.numberOfCommonSpaces = numberOfCommonSpaces;
    this.numberOfGarageParkingSpaces = numberOfGarageParkingSpaces;
    this.numberOfDrivewayParkingSpots = numberOfDrivewayParkingSpots;
    this.yardSize = yardSize;
    this.laundryFacility = laundryFacility;
    this.laundryFee = laundryFee;
    this.proximityRating = proximityRating;
    this.neighborhoodSafetyRating = neighborhoodSafetyRating;
    this.unitModernRating = unitModernRating;
    this.streetNoiseRating = streetNoiseRating;
  }

  @JsonProperty
  public Type getBuildingType() {
    return buildingType;
  }

  @JsonProperty
  public int getNumberOfBedrooms() {
    return numberOfBedrooms;
  }

  @JsonProperty
  public int getNumberOfBathrooms() {
    return numberOfBathrooms;
  }

  @JsonProperty
  public int getNumberOfCommonSpaces() {
    return numberOfCommonSpaces;
  }

  @JsonProperty
  public int getNumberOfGarageParkingSpaces() {
    return numberOfGarageParkingSpaces;
  }

  @JsonProperty
  public int getNumberOfDrivewayParkingSpots() {
    return numberOfDrivewayParkingSpots;
  }

  @JsonProperty
  public Size getYardSize() {
    return yardSize;
  }

  @JsonProperty
  public LaundryFacility getLaundryFacility() {
    return laundryFacility;
  }

  /**
   * Null unless set; in that case the non-null rule leaves laundryFee out of the JSON entirely.
   */
  @JsonProperty
  public Amount getLaundryFee() {
    return laundryFee;
  }

  @JsonProperty
  public int getProximityRating() {
    return proximityRating;
  }

  @JsonProperty
  public int getNeighborhoodSafetyRating() {
    return neighborhoodSafetyRating;
  }

  @JsonProperty
  public int getUnitModernRating() {
    return unitModernRating;
  }

  @JsonProperty
  public int getStreetNoiseRating() {
    return streetNoiseRating;
  }

  private Type buildingType;

  private int numberOfBedrooms;

  private int numberOfBathrooms;

  private int numberOfCommonSpaces;

  private int numberOfGarageParkingSpaces;

  private int numberOfDrivewayParkingSpots;

  private Size yardSize;

  private LaundryFacility laundryFacility;

  private Amount laundryFee;

  /**
   * Ratings are plain ints with no bounds enforced here, so any scale callers rely on must be kept
   * by them.
   */
  private int proximityRating;

  private int neighborhoodSafetyRating;

  private int unitModernRating;

  private int streetNoiseRating;

  /**
   * Builds a single-line description with Guava's helper in field order; laundryFee is not among
   * the listed fields.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("buildingType", buildingType)
        .add("numberOfBedrooms", numberOfBedrooms).add("numberOfBathrooms", numberOfBathrooms)
        .add("numberOfCommonSpaces", numberOfCommonSpaces)
        .add("numberOfGarageParkingSpaces", numberOfGarageParkingSpaces)
        .add("numberOfDrivewayParkingSpots", numberOfDrivewayParkingSpots).add("yardSize", yardSize)
        .add("laundryFacility", laundryFacility).add("proximityRating", proximityRating)
        .add("neighborhoodSafetyRating", neighborhoodSafetyRating).add("unitModernRating", unitModernRating)
        .add("streetNoiseRating", streetNoiseRating).toString();
  }

  /**
   * The setters mirror the Builder methods but return void, so they cannot be chained.
   */
  public void setBuildingType(Type buildingType) {
    this.buildingType = buildingType;
  }

  public void setNumberOfBedrooms(int numberOfBedrooms) {
    this.numberOfBedrooms = numberOfBedrooms;
  }

  public void setNumberOfBathrooms(int numberOfBathrooms) {
    this.numberOfBathrooms = numberOfBathrooms;
  }

  public void setNumberOfCommonSpaces(int numberOfCommonSpaces) {
    this.numberOfCommonSpaces = numberOfCommonSpaces;
  }

  public void setNumberOfGarageParkingSpaces(int numberOfGarageParkingSpaces) {
    this.numberOfGarageParkingSpaces = numberOfGarageParkingSpaces;
  }

  public void setNumberOfDrivewayParkingSpots(int numberOfDrivewayParkingSpots) {
    this.numberOfDrivewayParkingSpots = numberOfDrivewayParkingSpots;
  }

  public void setYardSize(Size yardSize) {
    this.yardSize = yardSize;
  }

  public void setLaundryFacility(LaundryFacility laundryFacility) {
    this.laundryFacility = laundryFacility;
  }

  public void setLaundryFee(Amount laundryFee) {
    this.laundryFee = laundryFee;
  }

  public void setProximityRating(int proximityRating) {
    this.proximityRating = proximityRating;
  }

  public void setNeighborhoodSafetyRating(int neighborhoodSafetyRating) {
    this.neighborhoodSafetyRating = neighborhoodSafetyRating;
  }

  public void setUnitModernRating(int unitModernRating) {
    this.unitModernRating = unitModernRating;
  }

  public void setStreetNoiseRating(int streetNoiseRating) {
    this.streetNoiseRating = streetNoiseRating;
  }

  /**
   * Fluent alternative to the thirteen-argument constructor; each method returns this so calls can
   * chain, and any value not set stays at 0 or null when build() runs.
   */
  public static class Builder {

    private Type buildingType;

    private int numberOfBedrooms;

    private int numberOfBathrooms;

    private int numberOfCommonSpaces;

    private int numberOfGarageParkingSpaces;

    private int numberOfDrivewayParkingSpots;

    private Size yardSize;

    private LaundryFacility laundryFacility;

    private Amount laundryFee;

    private int proximityRating;

    private int neighborhoodSafetyRating;

    private int unitModernRating;

    private int streetNoiseRating;

    public Builder buildingType(Type buildingType) {
      this.buildingType = buildingType;
      return this;
    }

    public Builder numberOfBedrooms(int numberOfBedrooms) {
      this.numberOfBedrooms = numberOfBedrooms;
      return this;
    }

    public Builder numberOfBathrooms(int numberOfBathrooms) {
      this.numberOfBathrooms = numberOfBathrooms;
      return this;
    }

    public Builder numberOfCommonSpaces(int numberOfCommonSpaces) {
      this.numberOfCommonSpaces = numberOfCommonSpaces;
      return this;
    }

    public Builder numberOfGarageParkingSpaces(int numberOfGarageParkingSpaces) {
      this.numberOfGarageParkingSpaces = numberOfGarageParkingSpaces;
      return this;
    }

    public Builder numberOfDrivewayParkingSpots(int numberOfDrivewayParkingSpots) {
      this.numberOfDrivewayParkingSpots = numberOfDrivewayParkingSpots;
      return this;
    }

    public Builder yardSize(Size yardSize) {
      this.yardSize = yardSize;
      return this;
    }

    public Builder laundryFacility(LaundryFacility laundryFacility) {
      this.laundryFacility = laundryFacility;
      return this;
    }

    public Builder laundryFee(Amount laundryFee) {
      this.laundryFee = laundryFee;
      return this;
    }

    public Builder proximityRating(int proximityRating) {
      this.proximityRating = proximityRating;
      return this;
    }

    public Builder neighborhoodSafetyRating(int neighborhoodSafetyRating) {
      this.neighborhoodSafetyRating = neighborhoodSafetyRating;
      return this;
    }

    public Builder unitModernRating(int unitModernRating) {
      this.unitModernRating = unitModernRating;
      return this;
    }

    public Builder streetNoiseRating(int streetNoiseRating) {
      this.streetNoiseRating = streetNoiseRating;
      return this;
    }

    /**
     * Passes the collected values in constructor order and keeps no reference to the result, so
     * the Builder can be reused and reassigning its fields later does not change DTOs already
     * built. For example, new Builder().numberOfBedrooms(2).build() yields 2 bedrooms, 0 bathrooms
     * and a null buildingType.
     */
    public PropertyInformationDto build() {
      return new PropertyInformationDto(buildingType, numberOfBedrooms, numberOfBathrooms, numberOfCommonSpaces,
          numberOfGarageParkingSpaces, numberOfDrivewayParkingSpots, yardSize, laundryFacility, laundryFee,
          proximityRating, neighborhoodSafetyRating, unitModernRating, streetNoiseRating);
    }
  }

}
