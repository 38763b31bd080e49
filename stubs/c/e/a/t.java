// Stands in for OkHttp 2's MediaType (c.e.a.t): c = parse.
package c.e.a;

public final class t {

    private final String type;

    private t(String type) {
        this.type = type;
    }

    public static t c(String type) {
        return new t(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
