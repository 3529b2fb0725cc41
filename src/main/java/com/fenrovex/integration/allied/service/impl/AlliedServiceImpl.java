/*
 * Carries out the AlliedService operations by turning domain objects into vendor request payloads
 * and sending each through HttpRequestUtil.makeRequest. Stored sensitive values such as account
 * and routing numbers, foreign keys, names and addresses are decrypted with
 * StaticSecurityServiceImpl just before going into a request. The raw request, endpoint, response
 * and confirmation number are encrypted again when kept in a VendorCommunication. Funding and
 * payout follow one sequence: build the communication, send, record the response, then add a
 * PaymentEvent to the Payment and store its encrypted query endpoint.
 */
package com.fenrovex.integration.allied.service.impl;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PaymentEvent;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.integration.allied.FailedOperationException;
import com.fenrovex.integration.allied.HttpRequestUtil;
import com.fenrovex.integration.allied.account.DeleteAccount;
import com.fenrovex.integration.allied.account.PutAccount;
import com.fenrovex.integration.allied.account.PutAccountJson;
import com.fenrovex.integration.allied.domain.DisbursementRequest;
import com.fenrovex.integration.allied.domain.FundRequest;
import com.fenrovex.integration.allied.domain.PaymentRequest;
import com.fenrovex.integration.allied.domain.RequestPayload;
import com.fenrovex.integration.allied.domain.Response;
import com.fenrovex.integration.allied.search.SearchBillers;
import com.fenrovex.integration.allied.search.SearchResponse;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.LongToDoubleAmountConverter;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlliedServiceImpl implements AlliedService {

  private static final Logger LOG = LoggerFactory.getLogger(AlliedServiceImpl.class.getName());

  private HttpRequestUtil httpRequestUtil;
  /**
   * The injected Clock supplies every request and event timestamp in this class, so a fixed Clock
   * makes them deterministic.
   */
  private final Clock clock;

  @Inject
  public AlliedServiceImpl(HttpRequestUtil httpRequestUtil, Clock clock) {
    this.httpRequestUtil = httpRequestUtil;
    this.clock = clock;
  }

  /**
   * Registers a bank account with the vendor under an identifier generated here and returns that
   * identifier only when the vendor reports success. Any failure is logged and surfaces as
   * IllegalStateException, so a caller never receives an ID for an account the vendor did not
   * accept.
   */
  @Override
  public String storeAchAccount(BankAccountInstrument bankAccountInstrument) {

    // Both values are fresh random UUIDs on every call, so calling again sends a new account ID
    // rather than repeating the earlier request.
    String eTag = UUID.randomUUID().toString();
    String dotComAccountId = UUID.randomUUID().toString();
    PutAccountJson putAccountJson = new PutAccountJson.Builder()
            .dotComAccountId(dotComAccountId)
            .accountNumber(StaticSecurityServiceImpl.decryptFromSymmetricKey(bankAccountInstrument.getEncryptedAccountNumber()))
            .routingNumber(StaticSecurityServiceImpl.decryptFromSymmetricKey(bankAccountInstrument.getEncryptedRoutingNumber()))
            .eTag(eTag)
            .build();
    PutAccount putAccount = new PutAccount(putAccountJson);
    Response response = httpRequestUtil.makeRequest(putAccount);
    if (response.wasSuccessful()) {
      return dotComAccountId;
    }
    else {
      LOG.error("Call to Allied to persis ACH information failed: " + response.getError());
      throw new IllegalStateException("Could not store the bank account.");
    }
  }

  /**
   * Sends a disbursement to the vendor account named by dotComAccountId and returns the exchange
   * as a VendorCommunication. A vendor failure does not throw and is not attached to any Payment,
   * so the caller must read the recorded success flag.
   */
  @Override
  public VendorCommunication makeTransferToCustomerAccount(String dotComAccountId, Double amount) {
    
    String achReferenceNumber = UUID.randomUUID().toString();
    String eTag = UUID.randomUUID().toString();
    DisbursementRequest request = new DisbursementRequest.Builder()
        .amount(amount)
        .dotComAccountId(dotComAccountId)
        .achReferenceNumber(achReferenceNumber)
        .eTag(eTag)
        .build();

    // The request half is recorded before the call, so the timestamp marks when the request was
    // sent rather than when the reply arrived.
    VendorCommunication comm = new VendorCommunication();
    comm.setVendor(Vendor.ALLIED);
    comm.setEncryptedRawRequest(StaticSecurityServiceImpl.encryptToSymmetricKey(request.toString()));
    comm.setEncryptedVendorEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(request.getEndpoint()));
    comm.setRequestTimestamp(new DateTime(clock.millis()));

    Response response = httpRequestUtil.makeRequest(request);
    comm.setWasSuccessful(response.wasSuccessful());
    comm.setEncryptedRawResponse(StaticSecurityServiceImpl.encryptToSymmetricKey(response.toString()));
    comm.setEncryptedVendorReferenceNumber(StaticSecurityServiceImpl.encryptToSymmetricKey(response.getConfirmationNumber()));

    return comm;
  }

  /**
   * Returns the vendor's success flag directly; nothing is logged or thrown on failure.
   */
  @Override public boolean deleteAchAccount(String dotComAccountId) {
    DeleteAccount deleteAccountRequest = new DeleteAccount(dotComAccountId);
    Response response = httpRequestUtil.makeRequest(deleteAccountRequest);
    return response.wasSuccessful();
  }

  /**
   * Requests funding against the vendor account of the payment's source instrument, for the
   * payment's pre-round-up amount. The outcome is recorded on the Payment itself: a new
   * PaymentEvent carrying the VendorCommunication, a status change made in buildPaymentEvent, and
   * the encrypted URI for later queries. Nothing is returned and failure does not throw.
   */
  @Override
  public void sendFundingPayment(Payment payment) {

    // Here one UUID serves as both the ACH reference number and the eTag, whereas
    // payoutTransaction draws two separate UUIDs.
    String achReferenceNumber = UUID.randomUUID().toString();
    String decryptedKey = getDotComAccountId(payment.getSourceInstrument());
    // The amount is held in micros as a long; LongToDoubleAmountConverter turns it into the double
    // the request takes.
    FundRequest request = new FundRequest.Builder()
            .dotComAccountId(decryptedKey)
            .amount(LongToDoubleAmountConverter.convert(payment.getPreRoundUpAmount().getAmountAsMicros()))
            .achReferenceNumber(achReferenceNumber)
            .eTag(achReferenceNumber)
            .build();
    VendorCommunication vendorCommunication = buildVendorCommunication(request);
    Response response = httpRequestUtil.makeRequest(request);
    addResponse(vendorCommunication, response);
    PaymentEvent paymentEvent = buildPaymentEvent(payment, response);
    paymentEvent.addVendorCommunication(vendorCommunication);
    payment.addPaymentEvent(paymentEvent);
    // Runs on success and failure alike, encrypting whatever payment URI the response carries.
    payment.setEncryptedVendorQueryEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(response.getPaymentUri()));
  }

  /**
   * Maps the vendor's success flag onto both the new event and the Payment. Success gives
   * ACH_REQUESTED with PENDING and marks the payment INITIATED; failure gives REQUEST_FAILED with
   * FAILURE and marks it FAILED. The payment is changed here, so its status is set even if the
   * returned event is never attached.
   */
  private PaymentEvent buildPaymentEvent(Payment payment, Response response) {
    PaymentEvent paymentEvent = new PaymentEvent();
    paymentEvent.setCreatedTimestamp(new DateTime(clock.millis()));
    paymentEvent.setVendor(Vendor.ALLIED);
    if (response.wasSuccessful()) {
      paymentEvent.setState(PaymentEvent.State.ACH_REQUESTED);
      paymentEvent.setStatus(PaymentEvent.Status.PENDING);
      payment.setStatus(Payment.Status.INITIATED);
    } else {
      paymentEvent.setState(PaymentEvent.State.REQUEST_FAILED);
      paymentEvent.setStatus(PaymentEvent.Status.FAILURE);
      payment.setStatus(Payment.Status.FAILED);
    }
    return paymentEvent;
  }

  /**
   * Shared by the funding and payout paths; the success flag is not set here but in addResponse.
   */
  private VendorCommunication buildVendorCommunication(RequestPayload request) {
    VendorCommunication vendorCommunication = new VendorCommunication();
    vendorCommunication.setVendor(Vendor.ALLIED);
    vendorCommunication.setEncryptedRawRequest(StaticSecurityServiceImpl.encryptToSymmetricKey(request.toString()));
    vendorCommunication.setEncryptedVendorEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(request.getEndpoint()));
    vendorCommunication.setRequestTimestamp(new DateTime(clock.millis()));
    return vendorCommunication;
  }

  /**
   * Completes a communication started by buildVendorCommunication and is called after makeRequest
   * returns. The callers pass the same response to buildPaymentEvent, so the flag on the record
   * and the state on the event agree.
   */
  private void addResponse(VendorCommunication comm, Response response) {
    comm.setWasSuccessful(response.wasSuccessful());
    comm.setEncryptedRawResponse(StaticSecurityServiceImpl.encryptToSymmetricKey(response.toString()));
    comm.setEncryptedVendorReferenceNumber(StaticSecurityServiceImpl.encryptToSymmetricKey(response.getConfirmationNumber()));
  }

  /**
   * Follows the same steps as sendFundingPayment, but sends a DisbursementRequest to the account
   * behind the payment's pay-to instrument, and the resulting event and status change land on the
   * same Payment.
   */
  @Override
  public void payoutTransaction(Payment payment) {

    String achReferenceNumber = UUID.randomUUID().toString();
    String eTag = UUID.randomUUID().toString();
    String decryptedForeignKey = getDotComAccountId(payment.getPayToInstrument());
    DisbursementRequest request = new DisbursementRequest.Builder()
        .amount(LongToDoubleAmountConverter.convert(payment.getPreRoundUpAmount().getAmountAsMicros()))
        .dotComAccountId(decryptedForeignKey)
        .achReferenceNumber(achReferenceNumber)
        .eTag(eTag)
        .build();
    VendorCommunication vendorCommunication = buildVendorCommunication(request);
    Response response = httpRequestUtil.makeRequest(request);
    addResponse(vendorCommunication, response);
    PaymentEvent paymentEvent = buildPaymentEvent(payment, response);
    paymentEvent.addVendorCommunication(vendorCommunication);
    payment.addPaymentEvent(paymentEvent);
    payment.setEncryptedVendorQueryEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(response.getPaymentUri()));
  }

  /**
   * Instruments keep the vendor account ID encrypted as their foreign key; it is decrypted here
   * for use in a request body.
   */
  private String getDotComAccountId(Instrument instrument) {
    String encryptedForeignKey = instrument.getEncryptedForeignKey();
    return StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedForeignKey);
  }

  /**
   * Asks the vendor's biller search whether any delivery option for this biller is electronic. It
   * returns true at the first electronic option, and false when the search succeeds with none,
   * including an empty list. It throws FailedOperationException when the response is not
   * successful.
   */
  @Override
  public boolean isElectronicAch(Biller biller) throws FailedOperationException {
    // Each check throws NullPointerException at once, before any decryption or network call, when
    // the biller, its address or its encrypted name is missing.
    Preconditions.checkNotNull(biller);
    Preconditions.checkNotNull(biller.getAddress());
    Preconditions.checkNotNull(biller.getEncryptedPayToName());

    String accountNumber = StaticSecurityServiceImpl.decryptFromSymmetricKey(biller.getAccountNumber());
    String payToName = StaticSecurityServiceImpl.decryptFromSymmetricKey(biller.getEncryptedPayToName());
    Address billerAddress = biller.getAddress();
    com.fenrovex.integration.allied.domain.Address address = new com.fenrovex.integration.allied.domain.Address.Builder()
            .address1(StaticSecurityServiceImpl.decryptFromSymmetricKey(billerAddress.getAddress1()))
            .address2((biller.getAddress().getAddress2() == null) ? null : StaticSecurityServiceImpl.decryptFromSymmetricKey(billerAddress.getAddress2()))
            .city(StaticSecurityServiceImpl.decryptFromSymmetricKey(billerAddress.getCity()))
            .state(StaticSecurityServiceImpl.decryptFromSymmetricKey(billerAddress.getState()))
            .postalCode(StaticSecurityServiceImpl.decryptFromSymmetricKey(billerAddress.getZipCode()))
            .build();

    SearchBillers searchBillers = new SearchBillers.Builder()
            .setAccountNumber(accountNumber)
            .setAddress(address)
            .setName(payToName)
            .build();

    // The cast relies on the reply being a SearchResponse, the type SearchBillers names through
    // getJsonResponseClass.
    SearchResponse response = (SearchResponse) httpRequestUtil.makeRequest(searchBillers);

    if (response.wasSuccessful()) {
      List<SearchResponse.DeliveryOptions> options = response.getDeliveryOptions();
      for (SearchResponse.DeliveryOptions option : options) {
        if (option.getIsElectronic()) {
          return true;
        }
      }
    }
    else {
      LOG.error("Response from allied was not successful. Status [{}]", response.getStatusCode());
      throw new FailedOperationException();
    }

    return false;
  }

  /**
   * Sends a payment to the biller on the customer's behalf and returns the exchange as a
   * VendorCommunication, without attaching it to any Payment or throwing on failure. customerName
   * arrives encrypted and is decrypted here, along with the biller's account number and name. The
   * caller supplies the eTag.
   */
  @Override
  public VendorCommunication makePaymentToBiller(String eTag, Biller biller, String customerName,
      Address customerAddress, Money amount) {
    PaymentRequest paymentRequest = new PaymentRequest.Builder()
        .payToAccountNumber(StaticSecurityServiceImpl.decryptFromSymmetricKey(biller.getAccountNumber()))
        .payToName(StaticSecurityServiceImpl.decryptFromSymmetricKey(biller.getEncryptedPayToName()))
        .payToAddress(buildAddress(biller.getAddress()))
        .amouont(LongToDoubleAmountConverter.convert(amount.getAmountAsMicros()))
        .customerName(StaticSecurityServiceImpl.decryptFromSymmetricKey(customerName))
        .customerAddress(buildAddress(customerAddress))
        .eTag(eTag)
        .build();

    // These recording steps match buildVendorCommunication followed by addResponse, written out
    // inline.
    VendorCommunication vc = new VendorCommunication();
    vc.setVendor(Vendor.ALLIED);
    vc.setEncryptedRawRequest(StaticSecurityServiceImpl.encryptToSymmetricKey(paymentRequest.toString()));
    vc.setEncryptedVendorEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(paymentRequest.getEndpoint()));
    vc.setRequestTimestamp(new DateTime(clock.millis()));

    Response response = httpRequestUtil.makeRequest(paymentRequest);
    vc.setWasSuccessful(response.wasSuccessful());
    vc.setEncryptedRawResponse(StaticSecurityServiceImpl.encryptToSymmetricKey(response.toString()));
    vc.setEncryptedVendorReferenceNumber(StaticSecurityServiceImpl.encryptToSymmetricKey(response.getConfirmationNumber()));
    return vc;
  }

  /**
   * Converts a stored Address into the vendor's form by decrypting each field; a null address
   * yields null, so a missing customer or biller address is passed on as null instead of being
   * rejected.
   */
  private com.fenrovex.integration.allied.domain.Address buildAddress(Address address) {
    if (address != null) {
      return new com.fenrovex.integration.allied.domain.Address.Builder()
          .address1(StaticSecurityServiceImpl.decryptFromSymmetricKey(address.getAddress1()))
          .address2(StaticSecurityServiceImpl.decryptFromSymmetricKey(address.getAddress2()))
          .city(StaticSecurityServiceImpl.decryptFromSymmetricKey(address.getCity()))
          .state(StaticSecurityServiceImpl.decryptFromSymmetricKey(address.getState()))
          .postalCode(StaticSecurityServiceImpl.decryptFromSymmetricKey(address.getZipCode()))
          .build();
    }
    return null;
  }
}
