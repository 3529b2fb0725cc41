/*
 * Two device kinds, which DeviceDbObject stores by name.
 */
package com.fenrovex.db.domain;

public enum DeviceTypeEnum {
	APP,
	WEB;
}
