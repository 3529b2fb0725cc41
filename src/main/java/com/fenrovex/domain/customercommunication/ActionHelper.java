/*
 * Builds a labelled Action that calls notifications.dismiss with one argument, methodArg; both
 * card types pass their own id as that argument.
 */
package com.fenrovex.domain.customercommunication;

import com.google.common.collect.Lists;

public class ActionHelper {

	public static Action buildDismissAction(String methodArg, String dismissActionLabel) {
		Action dismiss = new Action();
		dismiss.setArgs(Lists.newArrayList(methodArg));
		dismiss.setLabel(dismissActionLabel);
		dismiss.setMethod(UiMethodConstants.DISMISS_NOTIFICATION_METHOD);
		
		return dismiss;
	}
}
