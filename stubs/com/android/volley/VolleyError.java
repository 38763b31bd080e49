// Stands in for Volley's VolleyError (com.android.volley.VolleyError); c.a.b.u is its
// obfuscated name and extends it, so a real-named error listener takes every error.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
