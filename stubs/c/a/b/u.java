// Stands in for Volley's VolleyError under its obfuscated name (c.a.b.u). A timeout is a u whose
// cause is a SocketTimeoutException, so its toString() contains "Timeout", as the class name of
// Volley's TimeoutError gives it there.
package c.a.b;

import com.android.volley.VolleyError;

public class u extends VolleyError {

    public u(String message) {
        super(message);
    }

    public u(Throwable cause) {
        super(cause);
    }
}
