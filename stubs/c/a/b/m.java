// Stands in for Volley's ParseError (c.a.b.m): a reply that could not be parsed.
package c.a.b;

public class m extends u {

    public m(Throwable cause) {
        super(cause);
    }
}
