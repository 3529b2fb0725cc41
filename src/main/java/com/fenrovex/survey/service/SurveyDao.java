/*
 * Declares an empty class in the survey package, with no fields or methods.
 */
package com.fenrovex.survey.service;

public class SurveyDao {
}
