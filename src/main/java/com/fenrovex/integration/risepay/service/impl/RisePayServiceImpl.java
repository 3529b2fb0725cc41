/*
 * Talks to the RisePay client to register customers, billing addresses and cards, to charge stored
 * cards and to delete them. createCustomer, createAddress and createAccount each return a RisePay
 * id that the next call takes, and createAccount returns an "accountItemId:token" string.
 * chargeAccount and deleteCard decode strings of that shape: they take the token from the last
 * segment and the item id from the first. Charging first authorizes the base amount plus a fee,
 * settles only after a successful auth, and records every vendor exchange as a PaymentEvent whose
 * request, response, endpoint and reference number are encrypted. wasSuccessful decides the
 * outcome from every RisePay result id.
 */
package com.fenrovex.integration.risepay.service.impl;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PaymentEvent;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.integration.risepay.RisePay;
import com.fenrovex.integration.risepay.RisePayProperties;
import com.fenrovex.integration.risepay.UnsuccessfulOperation;
import com.fenrovex.integration.risepay.domain.Account;
import com.fenrovex.integration.risepay.domain.CreditCardAuth;
import com.fenrovex.integration.risepay.domain.CreditCardSettle;
import com.fenrovex.integration.risepay.domain.Customer;
import com.fenrovex.integration.risepay.domain.NewAccount;
import com.fenrovex.integration.risepay.domain.NewAddress;
import com.fenrovex.integration.risepay.domain.NewCustomer;
import com.fenrovex.integration.risepay.service.RisePayService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DoubleAmountUtility;
import com.fenrovex.utils.LongToDoubleAmountConverter;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RisePayServiceImpl implements RisePayService {

  private static final Logger LOG = LoggerFactory.getLogger(RisePayServiceImpl.class.getName());

  private final RisePay risePay;
  private final RisePayProperties properties;

  @Inject
  public RisePayServiceImpl(final RisePay risePay, final RisePayProperties properties) {
    this.risePay = risePay;
    this.properties = properties;
  }

  @Override
  public String createCustomer(final String encryptedFirstName, final String encryptedLastName)
      throws UnsuccessfulOperation {

    final String firstName = encryptedFirstName;
    final String lastName = encryptedLastName;

    // A null or empty name fails with HTTP 400 before anything is sent to RisePay.
    if (Strings.isNullOrEmpty(firstName) || Strings.isNullOrEmpty(lastName)) {
      throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }

    // The random UUID is sent as the status id and logged so the request can be traced; the id
    // returned to the caller is the one RisePay assigns.
    final String customerId = UUID.randomUUID().toString();

    final NewCustomer customerRequest = new NewCustomer();
    customerRequest.setFirstName(firstName);
    customerRequest.setLastName(lastName);
    customerRequest.setStatusId(customerId);

    LOG.info("Sending cursomter id: " + customerId);

    final Customer customer = risePay.createCustomer(customerRequest);

    return customer.getCustomerId();
  }

  @Override
  public String createAddress(final Address customerBillingAddress, final String risePayCustomerId)
      throws UnsuccessfulOperation {

    LOG.info("Attempting to store address.");

    // The getters below are read after decrypt() and are copied into the request as they then
    // stand.
    customerBillingAddress.decrypt();

    final NewAddress newAdd = new NewAddress();
    newAdd.setCustomerItemId(risePayCustomerId);
    newAdd.setAddress1(customerBillingAddress.getAddress1());
    newAdd.setAddress2(customerBillingAddress.getAddress2());
    newAdd.setCity(customerBillingAddress.getCity());
    newAdd.setState(customerBillingAddress.getState());
    newAdd.setPostalCode(customerBillingAddress.getZipCode());
    // Each address gets a fresh random name, so registering the same address twice does not reuse
    // a name.
    newAdd.setName(UUID.randomUUID().toString());

    LOG.info("Sending address name: " + newAdd.getName());

    final com.fenrovex.integration.risepay.domain.Address address = risePay.createAddress(newAdd);

    return address.getAddressItemId();
  }

  @Override
  public String createAccount(final CardInstrument card, final String risePayCustomerId,
      final String risePayAddressId) throws UnsuccessfulOperation {

    final NewAccount account = new NewAccount();
    // The card number and holder name are decrypted only here, immediately before they go into the
    // request.
    account.setAccountNumber(StaticSecurityServiceImpl.decryptFromSymmetricKey(card.getEncryptedCardNumber()));
    account.setAddressItemId(risePayAddressId);
    account.setCustomerItemId(risePayCustomerId);
    account.setExpireMMYY(buildExpiryString(card.getExpMonth(), card.getExpYear()));
    account.setNameOnAccount(StaticSecurityServiceImpl.decryptFromSymmetricKey(card.getAccountHolderName()));
    account.setName(UUID.randomUUID().toString());

    final Account savedAccount = risePay.createAccount(account);
    final String accountItemId = savedAccount.getAccountItemId();
    final String accountToken = savedAccount.getToken();

    // A card is checked with a zero-amount auth only when RisePay returned a token; if that auth
    // fails, WebApplicationException(400) propagates and no id string is returned.
    if (!Strings.isNullOrEmpty(savedAccount.getToken())) {
      zeroDollarAuth(savedAccount.getToken(), card.getEncryptedCVV());
    }

    // The item id comes first and the token last, the layout that deleteCard and getAccountToken
    // split on ":".
    final String customerToken = savedAccount.getAccountItemId() + ":" + savedAccount.getToken();

    return customerToken;
  }

  /**
   * Builds MMYY, zero-padding single-digit months: month 3, year 2027 gives "03" + "27" = "0327",
   * and month 11 gives "1127"; both arguments are unboxed, so a null throws NullPointerException.
   */
  private String buildExpiryString(final Integer month, final Integer year) {

    final String twoDigitYear = "" + (year % 100);

    if (month < 10) {
      return "0" + month + twoDigitYear;
    } else {
      return month + twoDigitYear;
    }
  }

  /**
   * Returns the segment after the last ":": "12:abc" gives "abc", and a string with no ":" is
   * returned whole.
   */
  private String getAccountToken(final String fullString) {
    final String[] accountStringParts = fullString.split(":");
    final String accountToken = accountStringParts[accountStringParts.length - 1];
    return accountToken;
  }

  @Override
  public void chargeAccount(final Payment payment) {
    // The instrument's foreign key decrypts to the account string whose last ":" segment is the
    // card token.
    final String accountString =
        StaticSecurityServiceImpl.decryptFromSymmetricKey(payment.getSourceInstrument().getEncryptedForeignKey());

    final String accountToken = getAccountToken(accountString);

    final Double baseAmount =
        LongToDoubleAmountConverter.convert(payment.getPreRoundUpAmount().getAmountAsMicros());

    // The fee is 2.9% of the base for credit cards and 0.9% for any other type: a base of 100.00
    // gives 2.90 or 0.90.
    Double feeAmount = 0.0;

    if (payment.getSourceInstrument().getType().equals(Instrument.Type.CREDIT_CARD)) {
      feeAmount = 0.029 * baseAmount;
    } else {
      feeAmount = 0.009 * baseAmount;
    }

    // The adjusted fee is both stored on the payment and added to the charged amount, so the two
    // always agree.
    feeAmount = DoubleAmountUtility.computeStrictAmount(feeAmount);

    payment.setFee(new Money(LongToDoubleAmountConverter.reverseConvert(feeAmount)));

    // BigDecimal does the addition and toPlainString avoids exponent notation: 100.0 + 2.9 gives
    // "102.9".
    final String amount = BigDecimal.valueOf(baseAmount).add(BigDecimal.valueOf(feeAmount)).toPlainString();

    final Set<PaymentEvent> paymentEvents = new HashSet<>();

    // Each vendor call gets its own random reference number, which is later stored encrypted in
    // the event.
    final String authReferenceNumber = UUID.randomUUID().toString();

    try {
      // The charge auth passes no CVV, unlike the zero-amount check done at card registration.
      final CreditCardAuth auth =
          risePay.creditCardAuth(String.valueOf(amount), accountToken, authReferenceNumber, null);
      paymentEvents.add(buildPaymentEvent(auth, authReferenceNumber));

      // Settlement runs only after a successful auth, reusing the auth's transaction id and the
      // same amount.
      if (wasSuccessful(auth.getResultId())) {

        final String chargeReferenceNumber = UUID.randomUUID().toString();

        final CreditCardSettle charge =
            risePay.creditCardSettle(String.valueOf(amount), auth.getTransactionId(), chargeReferenceNumber);
        paymentEvents.add(buildPaymentEvent(charge, chargeReferenceNumber));

        if (wasSuccessful(charge.getResultId())) {
          payment.setStatus(Payment.Status.CHARGED);
        } else {
          payment.setStatus(Payment.Status.FAILED);
          payment.setFailureReason(auth.getResultMessage());
        }
      } else {
        payment.setStatus(Payment.Status.FAILED);
        payment.setFailureReason(auth.getResultMessage());
      }
    } catch (final Exception e) {
      LOG.error("Exception was thrown from attempting to charge a card.", e);
      payment.setStatus(Payment.Status.FAILED);
    }
    // Events gathered before a failure or exception are still attached, so the payment keeps a
    // record of every call that returned.
    payment.addPaymentEvents(paymentEvents);
  }

  /**
   * Builds the AUTH-stage event: it counts as SUCCESS only when the result id is successful and an
   * authorization code is present, and otherwise as FAILURE carrying the vendor's result message.
   */
  private PaymentEvent buildPaymentEvent(final CreditCardAuth auth, final String authReferenceNumber) {

    final PaymentEvent paymentEvent = new PaymentEvent();
    paymentEvent.setState(PaymentEvent.State.AUTH);
    paymentEvent.setVendor(Vendor.RISE_PAY);
    if (Strings.isNullOrEmpty(auth.getAuthorizationCode()) || !wasSuccessful(auth.getResultId())) {
      paymentEvent.setStatus(PaymentEvent.Status.FAILURE);
      paymentEvent.setError(auth.getResultMessage());
    } else {
      paymentEvent.setStatus(PaymentEvent.Status.SUCCESS);
    }

    final VendorCommunication vendorCommunication = new VendorCommunication();
    vendorCommunication.setVendor(Vendor.RISE_PAY);
    vendorCommunication.setRequestTimestamp(DateTimeUtil.nowUtc());
    vendorCommunication
        .setEncryptedVendorEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(properties.getRiseApiUrl()));
    vendorCommunication.setVendor(Vendor.RISE_PAY);
    vendorCommunication.setEncryptedRawRequest((StaticSecurityServiceImpl.encryptToSymmetricKey(auth.getRawRequest())));
    vendorCommunication
        .setEncryptedRawResponse(StaticSecurityServiceImpl.encryptToSymmetricKey(auth.getRawResponse()));
    vendorCommunication.setEncryptedVendorReferenceNumber(
        StaticSecurityServiceImpl.encryptToSymmetricKey(authReferenceNumber));

    paymentEvent.addVendorCommunication(vendorCommunication);

    return paymentEvent;
  }

  /**
   * Builds the CAPTURE-stage event: an unsuccessful settle is ERROR when RisePay gave an error
   * message and FAILURE otherwise, and no error text is copied onto the event.
   */
  private PaymentEvent buildPaymentEvent(final CreditCardSettle charge, final String chargeReferenceNumber) {

    final PaymentEvent paymentEvent = new PaymentEvent();
    paymentEvent.setState(PaymentEvent.State.CAPTURE);
    paymentEvent.setVendor(Vendor.RISE_PAY);

    if (!wasSuccessful(charge.getResultId())) {
      if (!Strings.isNullOrEmpty(charge.getErrorMessage())) {
        paymentEvent.setStatus(PaymentEvent.Status.ERROR);
      } else {
        paymentEvent.setStatus(PaymentEvent.Status.FAILURE);
      }
    } else {
      paymentEvent.setStatus(PaymentEvent.Status.SUCCESS);
    }

    final VendorCommunication vendorCommunication = new VendorCommunication();
    vendorCommunication.setVendor(Vendor.RISE_PAY);
    vendorCommunication.setRequestTimestamp(DateTimeUtil.nowUtc());
    vendorCommunication
        .setEncryptedRawRequest((StaticSecurityServiceImpl.encryptToSymmetricKey(charge.getRawRequest())));
    vendorCommunication
        .setEncryptedRawResponse(StaticSecurityServiceImpl.encryptToSymmetricKey(charge.getRawResponse()));
    vendorCommunication.setEncryptedVendorReferenceNumber(
        StaticSecurityServiceImpl.encryptToSymmetricKey(chargeReferenceNumber));
    vendorCommunication
        .setEncryptedVendorEndpoint(StaticSecurityServiceImpl.encryptToSymmetricKey(properties.getRiseApiUrl()));

    paymentEvent.addVendorCommunication(vendorCommunication);

    return paymentEvent;
  }

  @Override
  public void deleteCard(final String accountString) throws UnsuccessfulOperation {
    // Only the first ":" segment, the account item id, is sent: "12:abc" deletes account "12".
    final String[] accountStringParts = accountString.split(":");
    final String accountItemId = accountStringParts[0];
    risePay.deleteAccount(accountItemId);
  }

  /**
   * Only result id "0" is a success; each listed code and any unlisted number return false, and a
   * null or non-numeric id throws NumberFormatException.
   */
  public boolean wasSuccessful(final String resultId) {
    final Integer resultInt = Integer.valueOf(resultId);
    switch (resultInt) {
      case 0:
        return true;
      case 5:
        return false;
      case 6:
        return false;
      case 7:
        return false;
      case 16:
        return false;
      case 17:
        return false;
      case 18:
        return false;
      case 19:
        return false;
      case 20:
        return false;
      case 86:
        return false;
      case 91:
        return false;
      case 95:
        return false;
      case 98:
        return false;
      case 99:
        return false;
      default:
        break;
    }
    return false;
  }

  /**
   * Verifies a new card by authorizing "0.00" with its decrypted CVV; any unsuccessful result
   * throws HTTP 400, and no PaymentEvent is recorded for this call.
   */
  private void zeroDollarAuth(final String accountToken, final String encryptedCvv2) {
    final String uuid = UUID.randomUUID().toString();

    final CreditCardAuth auth =
        risePay.creditCardAuth("0.00", accountToken, uuid, StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedCvv2));

    if (!wasSuccessful(auth.getResultId())) {
      throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }
  }
}
