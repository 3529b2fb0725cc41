/*
 * Orika converter that turns a customer communication into a read-only CardDto built from its
 * in-app card notification. Mapping a CardDto back is rejected.
 */
package com.fenrovex.utils;

import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.dto.CardDto;

import ma.glasnost.orika.converter.BidirectionalConverter;
import ma.glasnost.orika.metadata.Type;

public class CustomerCommunicationToCardDtoConverter extends BidirectionalConverter<CustomerCommunication, CardDto> {

	@Override
	public CardDto convertTo(CustomerCommunication source, Type<CardDto> destinationType) {
		// A null communication, or one with no in-app card notification, yields null.
		if (source == null || source.getInAppCardNotification() == null) {
			return null;
		}

		// The inherited mapperFacade copies the card's matching fields first; id, image URL and
		// timestamp are then set from the outer communication.
		CardDto cardDto = mapperFacade.map(source.getInAppCardNotification(), CardDto.class);
		cardDto.setId(source.getId());
		cardDto.setNotificationImageUrl(source.getInAppCardNotification().getCardImageUrl());
		cardDto.setTimestamp(source.getCreationTimestamp().getMillis());

		return cardDto;
	}
	
	@Override
	public CustomerCommunication convertFrom(CardDto source, Type<CustomerCommunication> destinationType) {
		throw new UnsupportedOperationException("Cards are read only.");
	}

}
