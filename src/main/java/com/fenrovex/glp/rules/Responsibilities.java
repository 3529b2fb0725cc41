/*
 * Names the parts of the system that can be in charge of triggers.
 */
package com.fenrovex.glp.rules;

public enum Responsibilities {

	DotComBusinessLogic,DotComGamificationLogic,WebPlunderApplicationLogic,WebPlunderUserInput
}
