/*
 * Button label texts and one image path shared by the in-app card types. AddABill and AddAGroup
 * use ADD_LABEL and DISMISS_LABEL.
 */
package com.fenrovex.domain.customercommunication;

public class CardConstants {

	public static final String ADD_LABEL = "Add";
	public static final String PAY_LABEL = "Pay";
	public static final String NUDGE_LABEL = "Nudge";
	public static final String ACCEPT_LABEL = "Accept";
	public static final String DISMISS_LABEL = "Dismiss";
	public static final String DECLINE_LABEL = "Decline";
	/**
	 * A relative path that both card types pass to setCardImageUrl.
	 */
	public static final String DOTCOM_MARK_IMAGE_URL = "/image/bh-general-images/dotcom_mark.png";
	public static final String INVITE_LABEL = "Invite";
	public static final String CONTINUE_LABEL = "Continue";
	public static final String OPEN_LABEL = "Open";
	public static final String VERIFY_LABEL = "Verify";
	public static final String EDIT_LABEL = "Edit";
	public static final String JOIN_LABEL = "Join";
}
