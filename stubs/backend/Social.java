// Stands in for the server's social methods (part of the backend stand-in).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

class Social {
    private final Backend backend;

    Social(Backend backend) {
        this.backend = backend;
    }

    void notice(long to, String type, long fromId) throws JSONException {
    }

    void counters(Account account, JSONObject json) throws JSONException {
    }
}
