// Stands in for Volley's HttpHeaderParser (c.a.b.x.g_2).
package c.a.b.x;

import java.util.Map;

public final class g_2 {

    // The charset= parameter of Content-Type; utf-8 when there is none (the backend's replies
    // are utf-8).
    public static String f(Map<String, String> headers) {
        String type = headers.get("Content-Type");
        if (type != null) {
            for (String param : type.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) return pair[1];
            }
        }
        return "utf-8";
    }

    // Nothing is cached, so there is no cache entry.
    public static Object e(c.a.b.k response) {
        return null;
    }
}
