/*
 * Feed response holding a list of CardDto, plus the BaseJsonObject fields.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for the cards of a feed, in display order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardContainerDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until it is set, and then left out of the JSON; the list reference is stored as given.
	 */
	private List<CardDto> cards;

	public List<CardDto> getCards() {
		return cards;
	}

	public void setCards(List<CardDto> cards) {
		this.cards = cards;
	}
}
