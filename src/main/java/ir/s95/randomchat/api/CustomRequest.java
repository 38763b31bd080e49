package ir.s95.randomchat.api;

import c.a.b.p;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest under another name.
 */
public class CustomRequest extends JsonObjectRequest {

    public CustomRequest(int method, String url, Map<String, String> params,
                         p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
