// Stands in for OkHttp 2's Protocol; the stand-in always speaks HTTP/1.1.
package com.squareup.okhttp;

public enum Protocol {
    /**
     * Only HTTP_1_1 exists here; OkHttp's enum has more protocols.
     */
    HTTP_1_1
}
