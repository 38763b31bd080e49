// Stands in for Volley's RetryPolicy: the timeout in ms, the retry count, and retry(error), which
// returns to send again or throws to give up.
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
