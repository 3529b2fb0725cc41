/*
 * Orika bidirectional converter between the flat PaymentDto and the nested Payment domain object.
 * convertTo turns the DTO's id fields into stub Account, Instrument and FundingPlan objects that
 * carry only an id, plus display name and avatar for accounts, and convertFrom flattens them back
 * into id fields. Statuses are matched by constant name. Amounts, fees, addresses, approval
 * statuses and payment types go to the inherited mapperFacade, so their result depends on the
 * mappings registered with it. Invitations are rebuilt by hand in both directions between
 * Invitation and UserReference.
 */
package com.fenrovex.utils;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.domain.dto.UserReference;
import com.google.common.base.Strings;

import ma.glasnost.orika.converter.BidirectionalConverter;
import ma.glasnost.orika.metadata.Type;

public class PaymentDtoToPaymentConverter extends
		BidirectionalConverter<PaymentDto, Payment> {

	/**
	 * Source must not be null, since every step reads from it. Unguarded fields (id, timestamps,
	 * pay-to name, memo line) pass nulls through, while guarded fields stay at the Payment's own
	 * defaults when absent or empty.
	 */
	@Override
	public Payment convertTo(PaymentDto source,
			Type<Payment> destinationType) {
		final Payment payment = new Payment();
		payment.setId(source.getId());
		payment.setCreatedTimestamp(source.getCreatedOnTimestamp());
		payment.setPayOnTimestamp(source.getPayOnTimestamp());
		if (source.getStatus() != null) {
			// Matching is by name: the DTO status's toString must equal a Payment.Status constant
			// name, or valueOf throws IllegalArgumentException and the whole conversion fails.
			payment.setStatus(Payment.Status.valueOf(source.getStatus().toString()));
		}
		if (source.getBaseAmount() != null) {
			payment.setPreRoundUpAmount(mapperFacade.map(source.getBaseAmount(),
					Money.class));
		}
		// A null or empty account id drops the whole pay-to account, including any display name or
		// avatar the DTO carries.
		if (!Strings.isNullOrEmpty(source.getPayToDotComAccountId())) {
			Account payToAccount = new Account();
			payToAccount.setId(source.getPayToDotComAccountId());
			payToAccount.setDisplayName(source.getPayToDotComAccountDisplayName());
			payToAccount.setAvatarUrl(source.getPayToDotComAvatarUrl());
			payment.setPayToDotComAccount(payToAccount);
		}
		payment.setPayToName(source.getPayToName());
		if (source.getPayToAddress() != null) {
			payment.setPayToAddress(mapperFacade.map(source.getPayToAddress(),
					Address.class));
		}
		payment.setPayToMemoLine(source.getPayToMemoLine());
		// The stub instrument holds only the id.
		if (!Strings.isNullOrEmpty(source.getPayToInstrumentId())) {
			Instrument instrument = new Instrument();
			instrument.setId(source.getPayToInstrumentId());
			payment.setPayToInstrument(instrument);
		}
		if (!Strings.isNullOrEmpty(source.getSourceDotComAccountId())) {
			Account sourceAccount = new Account();
			sourceAccount.setId(source.getSourceDotComAccountId());
			sourceAccount.setDisplayName(source.getSourceDotComDisplayName());
			sourceAccount.setAvatarUrl(source.getSourceDotComAvatarUrl());
			payment.setSourceDotComAccount(sourceAccount);
		}
		if (!Strings.isNullOrEmpty(source.getFundingInstrumentId())) {
			Instrument fundingInstrument = new Instrument();
			fundingInstrument.setId(source.getFundingInstrumentId());
			payment.setSourceInstrument(fundingInstrument);
		}
		if (source.getSourceBHAccountApprovalStatus() != null) {
			payment.setSourceBHAccountApprovalStatus(mapperFacade.map(source.getSourceBHAccountApprovalStatus(), Payment.ApprovalStatus.class));
		}
		if (source.getPayToBHAccountApprovalStatus() != null) {
			payment.setPayToBHAccountApprovalStatus(mapperFacade.map(source.getPayToBHAccountApprovalStatus(), Payment.ApprovalStatus.class));
		}
		// The phone number is stored as the String.valueOf text of the DTO's encrypted number, and
		// a target account stub is added only for a non-empty account id; the email is copied as
		// is, null included.
		if (source.getPayToInvitation() != null) {
			Invitation invitation = new Invitation();
			invitation.setEmail(source.getPayToInvitation().getEmailAddress());
			if (source.getPayToInvitation().getPhoneNumber() != null) {
				invitation.setPhoneNumber(String.valueOf(source.getPayToInvitation().getPhoneNumber().getEncryptedPhoneNumber()));
			}
			if (!Strings.isNullOrEmpty(source.getPayToInvitation().getAccountId())) {
				Account account = new Account();
				account.setId(source.getPayToInvitation().getAccountId());
				invitation.setToAccount(account);
			}
			payment.setPayToInvitation(invitation);
		}
		if (source.getSourceInvitation() != null) {
			Invitation invitation = new Invitation();
			invitation.setEmail(source.getSourceInvitation().getEmailAddress());
			if (source.getSourceInvitation().getPhoneNumber() != null) {
				invitation.setPhoneNumber(String.valueOf(source.getSourceInvitation().getPhoneNumber().getEncryptedPhoneNumber()));
			}
			if (!Strings.isNullOrEmpty(source.getSourceInvitation().getAccountId())) {
				Account account = new Account();
				account.setId(source.getSourceInvitation().getAccountId());
				invitation.setToAccount(account);
			}
			payment.setSourceInvitation(invitation);
		}
		// A null recurrence flag, an empty failure reason and an empty image URL are skipped, so
		// an empty string in the DTO arrives as an unset field, not as empty text.
		if (source.getRecurrMonthly() != null) {
			payment.setRecurrMonthly(source.getRecurrMonthly());
		}
		if (!Strings.isNullOrEmpty(source.getFailureReason())) {
			payment.setFailureReason(source.getFailureReason());
		}
		if (source.getFee() != null) {
			payment.setFee(mapperFacade.map(source.getFee(),
					Money.class));
		}
		// The bill id becomes the id of a stub FundingPlan, the same id that convertFrom reads
		// back into payToBillId.
		if (!Strings.isNullOrEmpty(source.getPayToBillId())) {
			FundingPlan payToFundingPlan = new FundingPlan();
			payToFundingPlan.setId(source.getPayToBillId());
			payment.setPayToFundingPlan(payToFundingPlan);
		}
		if (!Strings.isNullOrEmpty(source.getImageUrl())) {
			payment.setImageUrl(source.getImageUrl());
		}
		if (source.getPaymentType() != null) {
			payment.setPaymentType(mapperFacade.map(source.getPaymentType(), Payment.Type.class));
		}
		return payment;
	}

	/**
	 * Reverse of convertTo with the same null guards, but not an exact inverse: an account is
	 * flattened whenever it is non-null, even with an empty id, while convertTo rebuilds one only
	 * for a non-empty id. For example an Account with id "" and display name "X" becomes DTO
	 * fields "" and "X", and converting back yields no pay-to account.
	 */
	@Override
	public PaymentDto convertFrom(Payment source,
			Type<PaymentDto> destinationType) {
		final PaymentDto paymentDto = new PaymentDto();
		paymentDto.setId(source.getId());
		paymentDto.setCreatedOnTimestamp(source.getCreatedTimestamp());
		paymentDto.setPayOnTimestamp(source.getPayOnTimestamp());
		if (source.getStatus() != null) {
			// Same name rule in this direction: each Payment.Status must have a PaymentDto.Status
			// constant of the same name.
			paymentDto.setStatus(PaymentDto.Status.valueOf(source.getStatus().toString()));
		}
		if (source.getPreRoundUpAmount() != null) {
			paymentDto.setBaseAmount(mapperFacade.map(source.getPreRoundUpAmount(), Amount.class));
		}
		if (source.getPayToDotComAccount() != null) {
			paymentDto.setPayToDotComAccountId(source.getPayToDotComAccount().getId());
			paymentDto.setPayToDotComAccountDisplayName(source.getPayToDotComAccount().getDisplayName());
			paymentDto.setPayToDotComAvatarUrl(source.getPayToDotComAccount().getAvatarUrl());
		}
		paymentDto.setPayToName(source.getPayToName());
		paymentDto.setPayToMemoLine(source.getPayToMemoLine());
		if (source.getPayToAddress() != null) {
			paymentDto.setPayToAddress(mapperFacade.map(source.getPayToAddress(), AddressDto.class));
		}
		if (source.getSourceDotComAccount() != null) {
			paymentDto.setSourceDotComAccountId(source.getSourceDotComAccount().getId());
			paymentDto.setSourceDotComDisplayName(source.getSourceDotComAccount().getDisplayName());
			paymentDto.setSourceDotComAvatarUrl(source.getSourceDotComAccount().getAvatarUrl());
		}
		if (source.getSourceInstrument() != null) {
			paymentDto.setFundingInstrumentId(source.getSourceInstrument().getId());
		}
		if (source.getPayToInstrument() != null) {
			paymentDto.setPayToInstrumentId(source.getPayToInstrument().getId());
		}
		if (source.getSourceBHAccountApprovalStatus() != null) {
			paymentDto.setSourceBHAccountApprovalStatus(mapperFacade.map(source.getSourceBHAccountApprovalStatus(), PaymentDto.ApprovalStatus.class));
		}
		if (source.getPayToBHAccountApprovalStatus() != null) {
			paymentDto.setPayToBHAccountApprovalStatus(mapperFacade.map(source.getPayToBHAccountApprovalStatus(), PaymentDto.ApprovalStatus.class));
		}
		if (source.getPayToInvitation() != null) {
			UserReference userReference = new UserReference();
			userReference.setEmailAddress(source.getPayToInvitation().getEmail());
			// A phone number object is made only for non-empty text, so an empty stored number
			// comes back as no phone number rather than an empty one.
			if (!Strings.isNullOrEmpty(source.getPayToInvitation().getPhoneNumber())) {
				PhoneNumberDto phoneNumber = new PhoneNumberDto();
				phoneNumber.setEncryptedPhoneNumber(source.getPayToInvitation().getPhoneNumber());
				userReference.setPhoneNumber(phoneNumber);
			}
			// The account is checked before its id so an invitation without a target account does
			// not throw; an empty id leaves accountId unset.
			if (source.getPayToInvitation().getToAccount() != null && !Strings.isNullOrEmpty(source.getPayToInvitation().getToAccount().getId())) {
				userReference.setAccountId(source.getPayToInvitation().getToAccount().getId());
			}
			paymentDto.setPayToInvitation(userReference);
		}
		if (source.getSourceInvitation() != null) {
			UserReference userReference = new UserReference();
			userReference.setEmailAddress(source.getSourceInvitation().getEmail());
			if (!Strings.isNullOrEmpty(source.getSourceInvitation().getPhoneNumber())) {
				PhoneNumberDto phoneNumber = new PhoneNumberDto();
				phoneNumber.setEncryptedPhoneNumber(source.getSourceInvitation().getPhoneNumber());
				userReference.setPhoneNumber(phoneNumber);
			}
			if (source.getSourceInvitation().getToAccount() != null && !Strings.isNullOrEmpty(source.getSourceInvitation().getToAccount().getId())) {
				userReference.setAccountId(source.getSourceInvitation().getToAccount().getId());
			}
			paymentDto.setSourceInvitation(userReference);
		}
		if (source.getRecurrMonthly() != null) {
			paymentDto.setRecurrMonthly(source.getRecurrMonthly());
		}
		if (!Strings.isNullOrEmpty(source.getFailureReason())) {
			paymentDto.setFailureReason(source.getFailureReason());
		}
		if (source.getFee() != null) {
			paymentDto.setFee(mapperFacade.map(source.getFee(), Amount.class));
		}
		// Only the funding plan's id is read.
		if (source.getPayToFundingPlan() != null) {
			paymentDto.setPayToBillId(source.getPayToFundingPlan().getId());
		}
		if (!Strings.isNullOrEmpty(source.getImageUrl())) {
			paymentDto.setImageUrl(source.getImageUrl());
		}
		if (source.getPaymentType() != null) {
			paymentDto.setPaymentType(mapperFacade.map(source.getPaymentType(), PaymentDto.Type.class));
		}

		return paymentDto;
	}

}
