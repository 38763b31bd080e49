// Stands in for Volley's Response (com.android.volley.Response) for its listener types: each is
// the obfuscated listener (c.a.b.p.b_2 / p.a_2) and forwards it to its real-named method.
package com.android.volley;

import c.a.b.p;
import c.a.b.u;

public final class Response {

    public interface Listener<T> extends p.b_2<T> {
        void onResponse(T response);

        @Override
        default void a(T response) {
            onResponse(response);
        }
    }

    public interface ErrorListener extends p.a_2 {
        void onErrorResponse(VolleyError error);

        @Override
        default void b(u error) {
            onErrorResponse(error);
        }
    }
}
