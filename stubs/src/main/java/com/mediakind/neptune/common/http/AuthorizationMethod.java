/* Stand-in for the HTTP library's authorization choice: none, or an OAuth bearer token. */
package com.mediakind.neptune.common.http;

public enum AuthorizationMethod {
    NO_AUTHORIZATION, BEARER
}
