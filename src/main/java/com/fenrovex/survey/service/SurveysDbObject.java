/*
 * Holds an account's database object and its list of SurveyDbo rows.
 */
package com.fenrovex.survey.service;

import com.fenrovex.db.domain.AccountDbObject;

import java.util.List;

public class SurveysDbObject {
AccountDbObject account;

List <SurveyDbo> mysurveys;

SurveysDbObject() {}
}
