// Stands in for OkHttp 2's Response (c.e.a.z) and its ResponseBody (z.Body): k = body, Q = string;
// the body is read before the callback runs, so Q() throws nothing.
package c.e.a;

public class z {

    private final Body body;

    z(String body) {
        this.body = new Body(body);
    }

    public Body k() {
        return body;
    }

    public static class Body {

        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String Q() {
            return text;
        }
    }
}
