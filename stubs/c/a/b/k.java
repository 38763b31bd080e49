// Stands in for Volley's NetworkResponse (c.a.b.k): the raw reply body and its headers.
package c.a.b;

import java.util.Map;

public class k {

    public final byte[] b;
    public final Map<String, String> c;

    k(byte[] body, Map<String, String> headers) {
        b = body;
        c = headers;
    }
}
