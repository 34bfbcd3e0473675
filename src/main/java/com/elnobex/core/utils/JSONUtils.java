/*
 * Parses JSON text into maps, lists or typed objects through one ObjectMapper, created on first
 * use. Each parse method returns whatever Jackson reads from the text.
 */
package com.elnobex.core.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * One shared Jackson mapper. Parse errors come out as RuntimeExceptions.
 */
public class JSONUtils {

    private static ObjectMapper mapper;

    /**
     * Synchronized so that concurrent first calls still create a single mapper.
     */
    public static synchronized ObjectMapper checkMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return mapper;
    }

    public static Map<String, Object> toMap(String json) {
        try {
            // The anonymous TypeReference keeps the Map<String, Object> type at run time, so
            // nested objects come back as maps and arrays as lists.
            return checkMapper().readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<?> toList(String json) {
        try {
            return checkMapper().readValue(json, List.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return checkMapper().readValue(json, clazz);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
