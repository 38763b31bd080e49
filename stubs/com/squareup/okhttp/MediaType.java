// Stands in for OkHttp 2's MediaType.
package com.squareup.okhttp;

public final class MediaType {

    private final String type;

    private MediaType(String type) {
        this.type = type;
    }

    /**
     * Never returns null; OkHttp's parse returns null for a malformed type.
     */
    public static MediaType parse(String type) {
        return new MediaType(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
