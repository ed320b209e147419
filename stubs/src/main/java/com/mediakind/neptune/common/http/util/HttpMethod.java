/* Stand-in for the HTTP library's request method enum. */
package com.mediakind.neptune.common.http.util;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
