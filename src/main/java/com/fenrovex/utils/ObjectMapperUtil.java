/*
 * Wraps one shared Jackson ObjectMapper, set for indented output, key-sorted maps and Joda types,
 * to read a stream as one object or as a typed list and to write any object as JSON text. All
 * three methods use that same mapper, so a change to its settings reaches every caller.
 */
package com.fenrovex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ObjectMapperUtil {

	/**
	 * Public and not final, so code anywhere can replace or reconfigure the mapper that every
	 * method here uses.
	 */
	public static ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(
			SerializationFeature.INDENT_OUTPUT, true) // pretty print JSON
			.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true) // tidy
			.registerModule(new JodaModule()); // to support parsing Datetime object

	public static <T> T parseStream(InputStream entityStream,
			Class<T> classReference) throws IOException {

		return OBJECT_MAPPER.readValue(entityStream, classReference);
	}

	public static <T> List<T> parseStreamAsList(InputStream entityStream,
			Class<T> classReference) throws IOException {

		// Builds a List type that carries the element class, because a plain List.class target
		// would make Jackson return the elements as maps instead of T.
		return OBJECT_MAPPER.readValue(
				entityStream,
				OBJECT_MAPPER.getTypeFactory().constructCollectionType(
						List.class, classReference));
	}

	public static String toJson(Object obj) throws JsonProcessingException {
		return OBJECT_MAPPER.writeValueAsString(obj);
	}

}
