// Stands in for Volley's Request (com.android.volley.Request) for its method constants; the
// request itself is c.a.b.n.
package com.android.volley;

public final class Request {

    public interface Method {
        int POST = 1;
    }
}
