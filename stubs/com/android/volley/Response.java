// Stands in for Volley's Response (com.android.volley.Response): a parsed result or an error, and
// the two listener types.
package com.android.volley;

public class Response<T> {

    /**
     * Volley makes these fields public and adds isSuccess().
     */
    final T result;
    final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    // The cache entry is ignored: nothing is cached.
    public static <T> Response<T> success(T result, Object cacheEntry) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
