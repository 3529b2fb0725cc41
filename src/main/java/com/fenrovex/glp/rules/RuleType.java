package com.fenrovex.glp.rules;

/**
 * The rule type hints for the engine what type of rule it's dealing with
 * and what type of point function.
 *
 */
public enum RuleType
{
	/**
	 * The engine pairs DAILY and MONTHLY with matching point functions.
	 */
	DAILY,
	MONTHLY,
	SYSTEMIC;
}
