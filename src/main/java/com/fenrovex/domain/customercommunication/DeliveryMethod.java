/*
 * Channels used in a delivery order and as the actual delivery method.
 */
package com.fenrovex.domain.customercommunication;

public enum DeliveryMethod {

	PUSH,
	TEXT,
	EMAIL,
	CARD;
}
