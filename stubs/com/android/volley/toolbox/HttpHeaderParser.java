// Stands in for Volley's HttpHeaderParser.
package com.android.volley.toolbox;

import java.util.Map;

public final class HttpHeaderParser {

    // The charset= parameter of Content-Type; utf-8 when there is none (the backend's replies
    // are utf-8).
    public static String parseCharset(Map<String, String> headers) {
        String type = headers.get("Content-Type");
        if (type != null) {
            for (String param : type.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) return pair[1];
            }
        }
        // Volley's parseCharset falls back to ISO-8859-1 instead.
        return "utf-8";
    }

    // Nothing is cached, so there is no cache entry.
    public static Object parseCacheHeaders(com.android.volley.NetworkResponse response) {
        // Always null, while Volley builds a Cache.Entry from the headers.
        return null;
    }
}
