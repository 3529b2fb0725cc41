package com.fenrovex.survey.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.customercommunication.type.Survey;

import java.util.List;

/**
 * Survey operations for adding users to surveys and marking completion.
 */
public interface SurveyService {
	public void addUserSurvey(Survey s); //adds new survey for user in account.

	public void updateUserSurvey(Survey s); //adds/changes information in user's account.

	public void addUsersToSurvey(List<Account> accounts, Survey s); //adds list of users to a  survey id  

	/**
	 * Marks the given accounts as having completed the survey identified by surveyid.
	 */
	public void addUsersCompleted(List<Account> accounts, String surveyid);

}
