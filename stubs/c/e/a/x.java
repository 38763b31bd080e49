// Stands in for OkHttp 2's Request (c.e.a.x) and its Builder (x.b_2: o = url, f = addHeader,
// l = post, g = build).
package c.e.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class x {

    final String url;
    final Map<String, String> headers;
    final y body;

    private x(b_2 builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
    }

    public static class b_2 {

        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private y body;

        public b_2 o(String url) {
            this.url = url;
            return this;
        }

        public b_2 f(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public b_2 l(y body) {
            this.body = body;
            return this;
        }

        public x g() {
            return new x(this);
        }
    }
}
