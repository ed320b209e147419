/*
 * Converts between objects and JSON strings with Jackson, so annotations on the entity classes,
 * such as NON_NULL and ignoreUnknown, take effect. A new ObjectMapper is made per call, and
 * IOException from mapping passes to the caller.
 */
package com.sysavio.workflow.device.mkio.utility;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {
    private JsonUtil() {

    }

    public static String objectToJson(Object obj) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(obj);
    }

    public static <T> T jsonToObject(String json, Class<T> valueType) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(json, valueType);
    }
}
