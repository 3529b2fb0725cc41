/*
 * JSON form of an in-app feed card. It carries the card's text, colours and images, a read flag,
 * one tap action and a list of button actions, along with the BaseJsonObject fields. Its getters
 * carry no @JsonProperty, and Jackson finds them as public getters anyway. Null fields and unknown
 * keys are dropped.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * One card of the in-app feed. The id and timestamp are those of the communication the card
 * belongs to; notificationImageUrl carries the card image.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Its unit is not fixed by anything in this class; it is stored and returned as given.
	 */
	private Long timestamp;
	private String title;
	private String supportingText;
	private String backgroundColor;
	private String logoUrl;
	private String notificationImageUrl;
	/**
	 * Boxed, so it can be null, meaning the key is absent from the JSON rather than false.
	 */
	private Boolean hasRead;
	/**
	 * Runs when the card itself is tapped, apart from the buttons in actions.
	 */
	private ActionDto cardAction;
	/**
	 * Holds the buttons in display order. It stays null until it is set, and the reference is
	 * stored without copying.
	 */
	private List<ActionDto> actions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSupportingText() {
		return supportingText;
	}

	public void setSupportingText(String supportingText) {
		this.supportingText = supportingText;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getNotificationImageUrl() {
		return notificationImageUrl;
	}

	public void setNotificationImageUrl(String notificationImageUrl) {
		this.notificationImageUrl = notificationImageUrl;
	}

	public Boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}

	public ActionDto getCardAction() {
		return cardAction;
	}

	public void setCardAction(ActionDto cardAction) {
		this.cardAction = cardAction;
	}

	public List<ActionDto> getActions() {
		return actions;
	}

	public void setActions(List<ActionDto> actions) {
		this.actions = actions;
	}
}
