/*
 * Implements SurveyService's operations for adding and updating a user survey and for recording
 * users added to or completed on a survey; each method returns without doing anything.
 */
package com.fenrovex.survey.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.customercommunication.type.Survey;
import com.fenrovex.notification.service.NotificationService;

import java.util.List;

public class SurveyServiceImpl implements SurveyService {
NotificationService ns;


	@Override
	public void addUserSurvey(Survey s) {
	}

	@Override
	public void updateUserSurvey(Survey s) {
	}

	@Override
	public void addUsersToSurvey(List<Account> accounts, Survey s) {
	}

	@Override
	public void addUsersCompleted(List<Account> accounts, String surveyid) {
	}

}
