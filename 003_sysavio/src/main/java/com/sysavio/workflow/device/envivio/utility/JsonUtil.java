/*
 * Serializes any object to a JSON string with a default Jackson ObjectMapper created anew on each
 * call; mapping failures surface as IOException.
 */
package com.sysavio.workflow.device.envivio.utility;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {
    private JsonUtil() {
    }

    public static String objectToJson(Object obj) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(obj);
    }
}
