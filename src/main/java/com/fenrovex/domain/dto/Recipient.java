/*
 * Represents who a bill is paid to, either as an existing account or as a manually entered
 * encrypted name, phone and address plus an account number, and converts itself into the common
 * Biller model. Each constructor fills only its own group of fields and leaves the rest null,
 * which the non-null rule then omits from JSON. Equality and hashing cover all five fields, so two
 * recipients match only when every field in both groups agrees.
 */
package com.fenrovex.domain.dto;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Class representing a biller recipient information, this could be a user registered with .com
 * (dotComAccount) or a manual user with encrypted values in it for name, phone and address
 *
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recipient extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private AccountDto dotComAccount;

  private String encryptedPayToName;

  private PhoneNumberDto billerPhoneNumber;

  private AddressDto recipientAddress;

  private String accountNumber;

  public Recipient() {}

  public Recipient(AccountDto dotComAccount) {
    this.dotComAccount = dotComAccount;
  }

  /**
   * Stores payToName unchanged in encryptedPayToName; toCommonBiller later treats that value as
   * public-key encrypted when it re-encrypts it.
   */
  public Recipient(String payToName, PhoneNumberDto billerPhoneNumber, AddressDto recipientAddress,
      String accountNumber) {
    this.encryptedPayToName = payToName;
    this.billerPhoneNumber = billerPhoneNumber;
    this.recipientAddress = recipientAddress;
    this.accountNumber = accountNumber;
  }

  /**
   * @return the dotComAccount
   */
  @JsonProperty
  public AccountDto getDotComAccount() {
    return dotComAccount;
  }

  /**
   * @return the encryptedPayToName
   */
  @JsonProperty("encryptedPayToName")
  public String getEncryptedPayToName() {
    return encryptedPayToName;
  }

  /**
   * @return the billerPhoneNumber
   */
  @JsonProperty
  public PhoneNumberDto getBillerPhoneNumber() {
    return billerPhoneNumber;
  }

  /**
   * @return the recipientAddress
   */
  @JsonProperty
  public AddressDto getRecipientAddress() {
    return recipientAddress;
  }

  /**
   * @return the accountNumber
   */
  @JsonProperty
  public String getAccountNumber() {
    return this.accountNumber;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Mixes the fields in the order account number, account, phone, name, address, the same order
    // equals checks; a field added to one method must be added to the other so that equal objects
    // still hash alike.
    result = prime * result + ((this.accountNumber == null) ? 0 : this.accountNumber.hashCode());
    result = prime * result + ((this.dotComAccount == null) ? 0 : this.dotComAccount.hashCode());
    result = prime * result + ((this.billerPhoneNumber == null) ? 0 : this.billerPhoneNumber.hashCode());
    result = prime * result + ((this.encryptedPayToName == null) ? 0 : this.encryptedPayToName.hashCode());
    result = prime * result + ((this.recipientAddress == null) ? 0 : this.recipientAddress.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Recipient other = (Recipient) obj;
    if (this.accountNumber == null) {
      if (other.accountNumber != null) {
        return false;
      }
    } else if (!this.accountNumber.equals(other.accountNumber)) {
      return false;
    }
    if (this.dotComAccount == null) {
      if (other.dotComAccount != null) {
        return false;
      }
    } else if (!this.dotComAccount.equals(other.dotComAccount)) {
      return false;
    }
    if (this.billerPhoneNumber == null) {
      if (other.billerPhoneNumber != null) {
        return false;
      }
    } else if (!this.billerPhoneNumber.equals(other.billerPhoneNumber)) {
      return false;
    }
    if (this.encryptedPayToName == null) {
      if (other.encryptedPayToName != null) {
        return false;
      }
    } else if (!this.encryptedPayToName.equals(other.encryptedPayToName)) {
      return false;
    }
    if (this.recipientAddress == null) {
      if (other.recipientAddress != null) {
        return false;
      }
    } else if (!this.recipientAddress.equals(other.recipientAddress)) {
      return false;
    }
    return true;
  }

  /**
   * Builds a new Biller from the manual fields only; dotComAccount is not copied, so a recipient
   * built from an account yields a Biller with no account number, address or phone.
   */
  public Biller toCommonBiller() {
    Biller commonBiller = new Biller();

    // The account number is encrypted here with the symmetric key, and null stays null without
    // reaching the encryptor.
    commonBiller.setAccountNumber(this.accountNumber == null ? null
        : StaticSecurityServiceImpl.encryptToSymmetricKey(this.accountNumber));

    commonBiller.setAddress(this.recipientAddress == null ? null : Address.fromDto(this.recipientAddress));

    // Unlike the other fields, the name is converted without a null check, so null handling rests
    // on reEncryptFromPubToSymmetric.
    commonBiller
        .setEncryptedPayToName(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.encryptedPayToName));

    // The phone number is already encrypted in the DTO and is copied as is, with no re-encryption
    // step.
    commonBiller.setEncryptedPhoneNumber(
        this.billerPhoneNumber == null ? null : this.billerPhoneNumber.getEncryptedPhoneNumber());

    // The same re-encryption runs a second time to fill name, so the Biller's name and its
    // encrypted pay-to name both come from the one source value.
    commonBiller.setName(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.encryptedPayToName));

    return commonBiller;
  }
}
