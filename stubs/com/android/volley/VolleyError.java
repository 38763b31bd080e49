// Stands in for Volley's VolleyError (com.android.volley.VolleyError). A timeout is a VolleyError
// whose cause is a SocketTimeoutException, so its toString() contains "Timeout", as the class name
// of Volley's TimeoutError gives it there.
package com.android.volley;

/**
 * Lacks Volley's networkResponse field and its no-argument constructor.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
