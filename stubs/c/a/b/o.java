// Stands in for Volley's RequestQueue (the code never names it; App holds one). add() returns
// at once: the request's C()/getParams() runs later on the main thread, as in Volley.
package c.a.b;

public class o {

    public <T> void add(n<T> request) {
        Net.main(() -> request.attempt(0));
    }
}
