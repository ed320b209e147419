/* Stand-in for the HTTP library's reply: status code and body text. */
package com.mediakind.neptune.common.http;

public class ResponseEntity {
    private final int statusCode;
    private final String body;

    public ResponseEntity(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
