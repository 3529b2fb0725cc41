/*
 * Names of UI methods, the dotted strings, and the path arguments passed to them. The build
 * methods put one id into a path's uuid query parameter. The card types pair OPEN_URL with a path
 * constant such as NEW_BILL_ARGS, and ActionHelper pairs DISMISS_NOTIFICATION_METHOD with a
 * communication id.
 */
package com.fenrovex.domain.customercommunication;

public class UiMethodConstants {

	/**
	 * Takes a path such as NEW_BILL_ARGS or NEW_GROUP_ARG as its single argument.
	 */
	public static final String OPEN_URL = "navigation.openUrl";
	/**
	 * Used by ActionHelper.buildDismissAction, whose argument is the id of the communication.
	 */
	public static final String DISMISS_NOTIFICATION_METHOD = "notifications.dismiss";
	public static final String REDEEM_COUPON_ARGS = "/account/coupon/new";
	public static final String NEW_PIN_ARGS = "/account/pin/new";
	public static final String GOTO_PROFILE_ARGS = "/account/profile";
	public static final String INVITE_FRIENDS_ARGS = "/account/friends/invite";
	public static final String GOTO_PAYMENT_OPTIONS_ARGS = "/instruments/new";
	public static final String ADD_CARD_ARGS = "/instruments/new?type=card";
	public static final String ADD_FUNDING_ARGS = "/payments/new?type=funding";
	public static final String BILL_NUDGE_SPLIT = "bills.nudgeSplit";
	public static final String BILL_ACCEPT_SPLIT = "bills.acceptSplit";
	public static final String BILL_DECLINE_SPLIT = "bills.declineSplit";
	public static final String NEW_BILL_ARGS = "/bills/new";
	public static final String NEW_GROUP_ARG = "/groups/new";
	public static final String ACCEPT_GROUP_MEMBERSHIP = "groups.acceptInvite";
	public static final String DECLINE_GROUP_MEMBERSHIP = "groups.declineInvite";
	public static final String GOTO_P2P_PAGE = "/payments/p2p";
	public static final String P2P_ACCEPT_INCOMING_METHOD = "payments.accept";
	public static final String P2P_DECLINE_INCOMING_METHOD = "payments.decline";
	public static final String P2P_ACCEPT_REQUEST_METHOD = "payments.acceptRequest";
	public static final String P2P_DECLINE_REQUEST_METHOD = "payments.declineRequest";
	public static final String P2P_NUDGE_RECIPIENT = "payments.nudge";
	
	/**
	 * Uses String.format with %s, so buildVerifyBankAccountArgs("abc") gives
	 * "/instruments/verify?uuid=abc". The id is inserted as is, and null gives "uuid=null". The
	 * other build methods below work the same way.
	 */
	public static String buildVerifyBankAccountArgs(String externalUuid) {
		return String.format("/instruments/verify?uuid=%s", externalUuid);
	}
	public static String buildOpenBillArgs(String externalUuid) {
		return String.format("/bill?uuid=%s", externalUuid);
	}

	/**
	 * Unlike the other builders, this one has no Args suffix, but it returns the same kind of path
	 * string.
	 */
	public static String buildFundBill(String billExternalUuid) {
		return String.format("/bill/funding?uuid=%s", billExternalUuid);
	}
	public static String buildEditBillArgs(String billExternalUuid) {
		return String.format("/bill/edit?uuid=%s", billExternalUuid);
	}
	public static String buildGroupArg(String externalUuid) {
		return String.format("/group?uuid=%s", externalUuid);
	}
}
