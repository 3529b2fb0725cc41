package com.fenrovex.db.domain;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/** 
 * Utility class to store/retrieve List of Enum's to a string delimited value
 */
public class EnumListUtil {

	/**
	 * Serializes the Enum list into a String separated by the default delimiter ';'
	 * @param values the list of enums to serialize
	 * @return the string of delimited values
	 */
	public static <E extends Enum<E>> String toStringValue(List<E> values) {
		// Uses the same ';' delimiter as buildEnumList, so a value written by one can be read back
		// by the other.
		return toStringValue(values, ";");
	}
	
	/**
	 * Serializes the Enum list into a String separated by the given delimiter
	 * @param values the list of enums to serialize
	 * @param delimiter the delimiter to use
	 * @return the string of delimited values
	 */
	public static <E extends Enum<E>> String toStringValue(List<E> values, String delimiter) {
		// A null list gives null, and an empty list gives "". Two elements give "A;B", with the
		// delimiter placed only between items.
		if (values != null) {
			StringBuilder stringValue = new StringBuilder();
			boolean previousAlert = false;
			for (E e : values) {
				if (previousAlert) {
					stringValue.append(delimiter);
				}
				stringValue.append(e.toString());
				previousAlert = true;
			}
			return stringValue.toString();
		} else
			return null;
	}
	
	/**
	 * Deserialize the enumerator string into a list of enums seperated by default delimiter ';'
	 * @param enumClass the enumerator class type
	 * @param inputValues the serialized string
	 * @return the new list of enumerators
	 */
	public static <E extends Enum<E>> List<E> buildEnumList(Class<E> enumClass, String inputValues) {
		return buildEnumList(enumClass, inputValues, ";");
	}
	
	/**
	 * Deserialize the enumerator string into a list of enums seperated by the given delimiter
	 * @param enumClass the enumerator class type
	 * @param inputValues the serialized string
	 * @param delimiter the delimiter to use
	 * @return the new list of enumerators
	 */
	public static <E extends Enum<E>> List<E> buildEnumList(Class<E> enumClass, String inputValues, String delimiter) {
		if (!Strings.isNullOrEmpty(inputValues)) {
			// split treats the delimiter as a regular expression, so ';' works as written but a
			// delimiter such as '|' or '.' would need escaping. Trailing empty pieces are dropped.
			String[] values = inputValues.split(delimiter);
			ArrayList<E> enumValues = new ArrayList<E>();
			for (String value : values) {
				// Each piece must exactly match a constant name, with no trimming, or valueOf
				// throws IllegalArgumentException.
				enumValues.add(Enum.valueOf(enumClass, value));
			}
			return enumValues;
		} else {
			// A new mutable empty list is returned each time, so callers may add to it.
			return new ArrayList<>();
		}
	}
	
}
