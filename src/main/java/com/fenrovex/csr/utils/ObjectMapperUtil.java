/*
 * Wraps one shared Jackson ObjectMapper to read JSON from a stream into a single object or into a
 * typed List, and to write any object back as JSON text.
 */
package com.fenrovex.csr.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Parses an inputstream and produces a T object.
 */
public class ObjectMapperUtil {

    /**
     * Public, static and non-final, so every caller shares this one instance. Output is indented,
     * map entries are written sorted by key, and the Joda module handles Joda date and time types.
     */
    public static ObjectMapper OBJECT_MAPPER = new ObjectMapper()
    .configure(SerializationFeature.INDENT_OUTPUT, true)
    .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
    .registerModule(new JodaModule());

    public static <T> T parseStream(InputStream entityStream, Class<T> classReference) throws IOException {
        return OBJECT_MAPPER.readValue(entityStream, classReference);
    }

    public static <T> List<T> parseStreamAsList(InputStream entityStream, Class<T> classReference) throws IOException {
        // Building a List<T> collection type makes each element a T rather than an untyped map; a
        // JSON array of two objects yields a list of two T.
        return OBJECT_MAPPER.readValue(entityStream, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, classReference));
    }

    public static String toJson(Object obj) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }
}
