// Stands in for Volley's ParseError: a reply that could not be parsed.
package com.android.volley;

/**
 * Only the Throwable constructor is here; Volley's ParseError can also be built with no argument
 * or from a NetworkResponse.
 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
