// Stands in for Volley's RequestQueue (App holds one). add() returns at once: the request's
// getParams() runs later on the main thread, as in Volley.
package com.android.volley;

import backend.Net;

public class RequestQueue {

    /**
     * Returns nothing, unlike Volley's add, which returns the request it was given.
     */
    public <T> void add(Request<T> request) {
        Net.main(() -> request.attempt(0));
    }
}
