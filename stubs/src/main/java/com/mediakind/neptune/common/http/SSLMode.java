/* Stand-in for the HTTP library's TLS mode. Without one, the JDK's default trust applies. */
package com.mediakind.neptune.common.http;

public enum SSLMode {
    /** Trusts every server certificate and skips the host name check. */
    ACCEPT_ALL
}
