/*
 * Plain holder for a home's description: building type, room and parking counts, yard size, the
 * laundry arrangement with its fee, and four ratings. Every count and rating is a boxed Integer
 * and every enum field may be null, so readers must check for null before unboxing. No range is
 * checked, so negative counts or ratings on any scale pass through unchanged. The class defines no
 * equals or hashCode, so two instances are equal only when they are the same object.
 */
package com.fenrovex.domain.common;

/**
 * Details of a household's home. Null counts and ratings mean not provided.
 */
public class PropertyInformation {

    /**
     * Names match PropertyTypeDbEnum and PropertyInformationDto.Type.
     */
    public enum Type {
        /**
         * The names are what line these constants up with the other two enums, so renaming or
         * adding one here needs the same change in both.
         */
        HOUSE, APT, DUPLEX
    }

    /**
     * Names match PropertySizeDbEnum and PropertyInformationDto.Size.
     */
    public enum Size {
        /**
         * NONE is a real answer, no yard, while a null yardSize means the size was not given.
         */
        NONE, SMALL, MEDIUM, LARGE
    }

    /**
     * Names match LaundryFacilityDbEnum and PropertyInformationDto.LaundryFacility.
     */
    public enum LaundryFacility {
        /**
         * laundryFee is stored separately from this value, and the class does not check that the
         * two agree.
         */
        PRIVATE, PROPERTY_PRIVATE_FREE, PROPERTY_PRIVATE_FEE, NONE
    }

    private String id;
    private Type buildingType;
    private Integer numberOfBedrooms;
    private Integer numberOfBathrooms;
    private Integer numberOfCommonSpaces;
    private Integer numberOfGarageParkingSpaces;
    private Integer numberOfDrivewayParkingSpots;
    private Size yardSize;
    private LaundryFacility laundryFacility;
    /**
     * Kept as Money rather than a number, so its handling depends on that class.
     */
    private Money laundryFee;
    /**
     * This class sets no scale for the four ratings; any Integer, including zero or a negative, is
     * accepted.
     */
    private Integer proximityRating;
    private Integer neighborhoodSafetyRating;
    private Integer unitModernRating;
    private Integer streetNoiseRating;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(Type buildingType) {
        this.buildingType = buildingType;
    }

    public Integer getNumberOfBedrooms() {
        // Returns null when the count was not provided; assigning that to an int throws
        // NullPointerException.
        return numberOfBedrooms;
    }

    public void setNumberOfBedrooms(Integer numberOfBedrooms) {
        this.numberOfBedrooms = numberOfBedrooms;
    }

    public Integer getNumberOfBathrooms() {
        return numberOfBathrooms;
    }

    public void setNumberOfBathrooms(Integer numberOfBathrooms) {
        this.numberOfBathrooms = numberOfBathrooms;
    }

    public Integer getNumberOfCommonSpaces() {
        return numberOfCommonSpaces;
    }

    public void setNumberOfCommonSpaces(Integer numberOfCommonSpaces) {
        this.numberOfCommonSpaces = numberOfCommonSpaces;
    }

    public Integer getNumberOfGarageParkingSpaces() {
        return numberOfGarageParkingSpaces;
    }

    public void setNumberOfGarageParkingSpaces(Integer numberOfGarageParkingSpaces) {
        this.numberOfGarageParkingSpaces = numberOfGarageParkingSpaces;
    }

    public Integer getNumberOfDrivewayParkingSpots() {
        return numberOfDrivewayParkingSpots;
    }

    public void setNumberOfDrivewayParkingSpots(Integer numberOfDrivewayParkingSpots) {
        this.numberOfDrivewayParkingSpots = numberOfDrivewayParkingSpots;
    }

    public Size getYardSize() {
        return yardSize;
    }

    public void setYardSize(Size yardSize) {
        this.yardSize = yardSize;
    }

    public LaundryFacility getLaundryFacility() {
        return laundryFacility;
    }

    public void setLaundryFacility(LaundryFacility laundryFacility) {
        this.laundryFacility = laundryFacility;
    }

    public Money getLaundryFee() {
        return laundryFee;
    }

    public void setLaundryFee(Money laundryFee) {
        this.laundryFee = laundryFee;
    }

    public Integer getProximityRating() {
        // Like every rating getter, this returns null when the rating was not given.
        return proximityRating;
    }

    public void setProximityRating(Integer proximityRating) {
        this.proximityRating = proximityRating;
    }

    public Integer getNeighborhoodSafetyRating() {
        return neighborhoodSafetyRating;
    }

    public void setNeighborhoodSafetyRating(Integer neighborhoodSafetyRating) {
        this.neighborhoodSafetyRating = neighborhoodSafetyRating;
    }

    public Integer getUnitModernRating() {
        return unitModernRating;
    }

    public void setUnitModernRating(Integer unitModernRating) {
        this.unitModernRating = unitModernRating;
    }

    public Integer getStreetNoiseRating() {
        return streetNoiseRating;
    }

    public void setStreetNoiseRating(Integer streetNoiseRating) {
        this.streetNoiseRating = streetNoiseRating;
    }
}
