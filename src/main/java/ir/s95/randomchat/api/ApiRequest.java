/*
 * Passes its five arguments unchanged to JsonObjectRequest's constructor and adds no behaviour, so
 * it sends requests and handles replies exactly as that request does.
 */
package ir.s95.randomchat.api;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest under another name.
 */
public class ApiRequest extends JsonObjectRequest {

    public ApiRequest(int method, String url, Map<String, String> params,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
