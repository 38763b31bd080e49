/*
 * Builds a JSON request by passing method, URL, form parameters and both listeners unchanged to
 * JsonObjectRequest, adding no behaviour of its own.
 */
package ir.s95.randomchat.util;

import com.android.volley.Response;

import ir.s95.randomchat.api.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest under another name.
 */
public class CustomRequest extends JsonObjectRequest {

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
