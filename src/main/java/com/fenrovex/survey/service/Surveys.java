/*
 * Groups an account with its list of surveys; only code in this package can construct it.
 */
package com.fenrovex.survey.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.customercommunication.type.Survey;

import java.util.ArrayList;
import java.util.List;

public class Surveys {
Account account;
List<Survey> mysurveys;

	Surveys() {}

	/**
	 * This constructor starts with an empty list, while the no-argument one leaves both fields
	 * null.
	 */
	Surveys(Account account) {
		this.account = account;
		this.mysurveys = new ArrayList<Survey>();
		
	}

}
