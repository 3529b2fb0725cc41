/*
 * A postal address DTO that can be built from the constructor, the setters or the nested Builder.
 * isValid checks that the required lines are present. Value equality spans all eight fields, so
 * two addresses with the same lines but different ids are not equal. Unknown JSON keys are
 * ignored, and null fields are left out on writing.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Objects;

/**
 * A postal address as exchanged with clients.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;

  private String name;

  private String address1;

  private String address2;

  private String poBoxOrUnit;

  private String city;

  private String state;

  private String zipCode;

  /**
   * No-argument constructor that Jackson uses by default when it reads JSON; every field starts as
   * null.
   */
  public AddressDto() {
  }

  /**
   * All eight parameters are Strings, so swapped arguments still compile. Callers must follow this
   * exact order, as Builder.build does.
   */
  public AddressDto(String id, String name, String address1, String address2, String poBoxOrUnit, String city,
      String state, String zipCode) {
    this.id = id;
    this.name = name;
    this.address1 = address1;
    this.address2 = address2;
    this.poBoxOrUnit = poBoxOrUnit;
    this.city = city;
    this.state = state;
    this.zipCode = zipCode;
  }

  /**
   * An address is usable when its first line, city, state and zip code are all present.
   */
  @JsonIgnore
  public boolean isValid() {
    // A name, address2 or poBoxOrUnit is not required. An empty string counts as missing, but a
    // blank string such as " " passes. @JsonIgnore keeps this from being written as a "valid"
    // property.
    return !Strings.isNullOrEmpty(address1) && !Strings.isNullOrEmpty(city) && !Strings.isNullOrEmpty(state)
        && !Strings.isNullOrEmpty(zipCode);
  }

  @JsonProperty
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty
  public String getAddress1() {
    return address1;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  @JsonProperty
  public String getAddress2() {
    return address2;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  @JsonProperty
  public String getPoBoxOrUnit() {
    return poBoxOrUnit;
  }

  public void setPoBoxOrUnit(String poBoxOrUnit) {
    this.poBoxOrUnit = poBoxOrUnit;
  }

  @JsonProperty
  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  @JsonProperty
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  @JsonProperty
  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  @Override
  public int hashCode() {
    // Covers the same eight fields as equals, id included, so equal objects hash alike.
    return Objects.hash(id, name, address1, address2, poBoxOrUnit, city, state, zipCode);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    AddressDto other = (AddressDto) obj;
    return Objects.equals(id, other.id) && Objects.equals(name, other.name)
        && Objects.equals(address1, other.address1) && Objects.equals(address2, other.address2)
        && Objects.equals(poBoxOrUnit, other.poBoxOrUnit) && Objects.equals(city, other.city)
        && Objects.equals(state, other.state) && Objects.equals(zipCode, other.zipCode);
  }

  /**
   * Collects fields in any order. Any field not set stays null, and build does not check isValid.
   * Each build call returns a new AddressDto, so one builder can produce several.
   */
  public static class Builder {
    private String id;
    private String name;
    private String address1;
    private String address2;
    private String poBoxOrUnit;
    private String city;
    private String state;
    private String zipCode;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder address1(String address1) {
      this.address1 = address1;
      return this;
    }

    public Builder address2(String address2) {
      this.address2 = address2;
      return this;
    }

    public Builder poBoxOrUnit(String poBoxOrUnit) {
      this.poBoxOrUnit = poBoxOrUnit;
      return this;
    }

    public Builder city(String city) {
      this.city = city;
      return this;
    }

    public Builder state(String state) {
      this.state = state;
      return this;
    }

    public Builder zipCode(String zipCode) {
      this.zipCode = zipCode;
      return this;
    }

    public AddressDto build() {
      // Arguments are listed in the constructor's parameter order.
      return new AddressDto(id, name, address1, address2, poBoxOrUnit, city, state, zipCode);
    }
  }
}
