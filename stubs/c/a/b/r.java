// Stands in for Volley's RetryPolicy (c.a.b.r): b() is the timeout in ms, c() the retry count,
// a(error) returns to send again or throws to give up.
package c.a.b;

public interface r {

    int b();

    int c();

    void a(u error) throws u;
}
