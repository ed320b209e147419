/*
 * Turns a raw HTTP response entity into an EnvivioResponse that pairs a success flag with the
 * body, and logs both.
 */
package com.sysavio.workflow.device.envivio.utility;

import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.envivio.client.EnvivioResponse;

import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class EnvivioApiResponseConvertor {
    public static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(EnvivioApiResponseConvertor.class));

    private EnvivioApiResponseConvertor() {
    }

    public static EnvivioResponse buildEnvivioResponse(ResponseEntity response) {
        logger.info(String.format("Get response entity. status: %s, body: %s", response.getStatusCode(), response.getBody()));
        Boolean result = isSucessfulResponse(response.getStatusCode());
        String body = "";
        // For 204 No Content the body stays an empty string, whatever getBody returns.
        if (response.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()) {
            body = response.getBody();
            logger.debug("Response body received: " + body);
        }
        return new EnvivioResponse(result, body);
    }

    public static Boolean isSucessfulResponse(int statusCode) {
        // Integer division keeps the hundreds digit, so the codes 200 to 299 give true: 204/100 is
        // 2, while 302/100 is 3 and 404/100 is 4, which give false.
        return 2 == statusCode / 100;
    }
}
