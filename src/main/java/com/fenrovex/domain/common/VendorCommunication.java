/*
 * Records one request/response exchange with a vendor: which vendor, the request and response
 * payloads, the endpoint and reference number, when the request was made, and whether the response
 * was interpreted. The four payload fields are plain strings stored as given, and nothing here
 * transforms them. toDbo passes the object to the shared Orika mapper to produce the persistence
 * form. equals and hashCode compare all eight fields together, so two records match only when
 * every field matches.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.VendorCommunicationDbObject;
import com.fenrovex.utils.DomainDbObjectMapper;

import org.joda.time.DateTime;

public class VendorCommunication {

  /**
   * No id is generated here, so it stays null until set, and two null ids count as equal in
   * equals.
   */
  private String             id;
  private Vendor             vendor;

  private String             encryptedRawRequest;
  private String             encryptedRawResponse;
  private String             encryptedVendorEndpoint;
  private String             encryptedVendorReferenceNumber;

  /**
   * This is a Joda DateTime, whose equals also compares chronology and time zone. The same instant
   * held in two zones therefore makes two records unequal.
   */
  private DateTime           requestTimestamp;
  private boolean            wasSuccessful; // whether the response was properly interpreted

  /**
   * Copies the properties into a new VendorCommunicationDbObject via the shared
   * DomainDbObjectMapper. This class has no reverse conversion.
   */
  public VendorCommunicationDbObject toDbo() {
    return DomainDbObjectMapper.INSTANCE.map(this, VendorCommunicationDbObject.class);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Vendor getVendor() {
    return vendor;
  }

  public void setVendor(Vendor vendor) {
    this.vendor = vendor;
  }

  public String getEncryptedRawRequest() {
    return encryptedRawRequest;
  }

  public void setEncryptedRawRequest(String encryptedRawRequest) {
    this.encryptedRawRequest = encryptedRawRequest;
  }

  public String getEncryptedRawResponse() {
    return encryptedRawResponse;
  }

  public void setEncryptedRawResponse(String encryptedRawRespnse) {
    this.encryptedRawResponse = encryptedRawRespnse;
  }

  public String getEncryptedVendorEndpoint() {
    return encryptedVendorEndpoint;
  }

  public void setEncryptedVendorEndpoint(String encryptedVendorEndpoint) {
    this.encryptedVendorEndpoint = encryptedVendorEndpoint;
  }

  public DateTime getRequestTimestamp() {
    return requestTimestamp;
  }

  public void setRequestTimestamp(DateTime requestTimestamp) {
    this.requestTimestamp = requestTimestamp;
  }

  public String getEncryptedVendorReferenceNumber() {
    return encryptedVendorReferenceNumber;
  }

  public void setEncryptedVendorReferenceNumber(String encryptedVendorReferenceNumber) {
    this.encryptedVendorReferenceNumber = encryptedVendorReferenceNumber;
  }

  /**
   * The name has no get/is prefix, so JavaBeans introspection does not treat this method as the
   * accessor of wasSuccessful.
   */
  public boolean wasSuccessful() {
    return wasSuccessful;
  }

  public void setWasSuccessful(boolean wasSuccessful) {
    this.wasSuccessful = wasSuccessful;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((encryptedRawRequest == null) ? 0 : encryptedRawRequest.hashCode());
    result = prime * result + ((encryptedRawResponse == null) ? 0 : encryptedRawResponse.hashCode());
    result = prime * result + ((encryptedVendorEndpoint == null) ? 0 : encryptedVendorEndpoint.hashCode());
    result = prime * result
        + ((encryptedVendorReferenceNumber == null) ? 0 : encryptedVendorReferenceNumber.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((requestTimestamp == null) ? 0 : requestTimestamp.hashCode());
    result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false, applied here to the
    // primitive field.
    result = prime * result + (wasSuccessful ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    VendorCommunication other = (VendorCommunication) obj;
    // Each nullable field follows the same pattern: two nulls match, a null against a value fails,
    // and otherwise String or DateTime equals decides.
    if (encryptedRawRequest == null) {
      if (other.encryptedRawRequest != null)
        return false;
    } else if (!encryptedRawRequest.equals(other.encryptedRawRequest))
      return false;
    if (encryptedRawResponse == null) {
      if (other.encryptedRawResponse != null)
        return false;
    } else if (!encryptedRawResponse.equals(other.encryptedRawResponse))
      return false;
    if (encryptedVendorEndpoint == null) {
      if (other.encryptedVendorEndpoint != null)
        return false;
    } else if (!encryptedVendorEndpoint.equals(other.encryptedVendorEndpoint))
      return false;
    if (encryptedVendorReferenceNumber == null) {
      if (other.encryptedVendorReferenceNumber != null)
        return false;
    } else if (!encryptedVendorReferenceNumber.equals(other.encryptedVendorReferenceNumber))
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (requestTimestamp == null) {
      if (other.requestTimestamp != null)
        return false;
    } else if (!requestTimestamp.equals(other.requestTimestamp))
      return false;
    // Vendor is an enum, so an identity comparison is enough and also handles null on either side.
    if (vendor != other.vendor)
      return false;
    if (wasSuccessful != other.wasSuccessful)
      return false;
    return true;
  }

}
