/*
 * Volley request that turns an HTTP response body into a JSONObject for a success listener.
 * parseNetworkResponse decodes the bytes with the charset named in the response headers, parses
 * them and attaches cache metadata from the same headers. A decoding or JSON failure becomes a
 * ParseError, which Volley routes to the error listener. deliverResponse passes a parsed object to
 * the listener given at construction.
 */
package ir.s95.randomchat.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    String url = "";

    public JsonObjectRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.listener = responseListener;
        this.params = params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        Response res = null;
        try {
            // The charset comes from the Content-Type header, and HttpHeaderParser uses its own
            // default when none is named.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            res = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

        return res;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
