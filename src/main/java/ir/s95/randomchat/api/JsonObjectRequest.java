package ir.s95.randomchat.api;

import c.a.b.k;
import c.a.b.m;
import c.a.b.n;
import c.a.b.p;
import c.a.b.x.g_2;

import ir.s95.randomchat.TrustAllManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose reply body is parsed as one JSON object and handed to the response listener.
 */
public class JsonObjectRequest extends n<JSONObject> {

    private p.b_2<JSONObject> listener;
    private Map<String, String> params;
    String url = "";

    public JsonObjectRequest(int method, String url, Map<String, String> params,
                             p.b_2<JSONObject> reponseListener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.url = url;
        TrustAllManager.noOp();
        this.listener = reponseListener;
        // Callers in this package pass null here and build their parameters in their own override.
        this.params = params;
    }

    @Override
    protected p<JSONObject> T(k response) {
        TrustAllManager.noOp();
        String jsonString = null;
        p res = null;
        try {
            // An unsupported encoding and malformed JSON are both caught here and returned as a
            // failed result, never thrown.
            jsonString = new String(response.b, g_2.f(response.c));

            res = p.c(new JSONObject(jsonString), g_2.e(response));

        } catch (UnsupportedEncodingException e) {
            String message = "UnsupportedEncodingException " + e.toString();
            return p.a(new m(e));
        } catch (JSONException je) {
            String message = "JSONException " + je.toString();
            return p.a(new m(je));
        }

        return res;
    }

    @Override
    protected void s(JSONObject response) {
        // The listener must be non-null, because the constructor does not check it.
        listener.a(response);
    }
}
