/*
 * String.format templates for invitation texts: NEW_USER_INVITE and P2P_INVITE take one argument,
 * the inviter's name, while HOUSEHOLD_INVITE and BILL_SPLIT_INVITE take that name followed by the
 * household or bill name.
 */
package com.fenrovex.utils;

/**
 * Used internally to store all the invitations for various user journeys
 * 
 */
public class InvitationMessages {

	public static final String NEW_USER_INVITE = "Congrats! %s invited you to end roommate bill-splitting drama forever. Download the FREE DotCom app and make your life easier. http://www.splitapp.example";;
	public static final String HOUSEHOLD_INVITE = "Congrats! %s just invited you to join the '%s' household in DotCom!";
	public static final String BILL_SPLIT_INVITE = "Lucky you! %s just added you to the '%s' bill in DotCom!";
	public static final String P2P_INVITE = "Heads up! You've received a payment request from %s.";
}
