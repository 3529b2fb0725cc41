package com.fenrovex.domain.customercommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * A card in the user's in-app feed: text, colours and images, the action run when the card is
 * tapped, and its buttons in display order.
 */
public class InAppCardNotification {

	private String title;
	private String supportingText;
	private String backgroundColor;
	/**
	 * Runs when the card itself is tapped, apart from the buttons in actions; null unless set.
	 */
	private Action cardAction;
	private String logoUrl;
	private String cardImageUrl;
	/**
	 * Starts empty; buttons show in list order, which is the order addAction was called in.
	 */
	private List<Action> actions = new ArrayList<>();
	/**
	 * Boxed and unset by default, so a new card reads as null, not false.
	 */
	private Boolean hasRead;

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

	public Action getCardAction() {
		return cardAction;
	}

	public void setCardAction(Action cardAction) {
		this.cardAction = cardAction;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCardImageUrl() {
		return cardImageUrl;
	}

	public void setCardImageUrl(String cardImageUrl) {
		this.cardImageUrl = cardImageUrl;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Adds a button after those already on the card.
	 */
	public void addAction(Action action) {
		// setActions may have stored null.
		if (actions == null) {
			actions = new ArrayList<>();
		}
		actions.add(action);
	}

	public Boolean getHasRead() {
		return hasRead;
	}

	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}
}
