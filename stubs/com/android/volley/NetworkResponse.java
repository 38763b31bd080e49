// Stands in for Volley's NetworkResponse: the raw reply body and its headers.
package com.android.volley;

import java.util.Map;

/**
 * Holds only the body and headers, while Volley's NetworkResponse also carries statusCode,
 * allHeaders, notModified and networkTimeMs.
 */
public class NetworkResponse {

    public final byte[] data;
    public final Map<String, String> headers;

    NetworkResponse(byte[] body, Map<String, String> headers) {
        data = body;
        this.headers = headers;
    }
}
