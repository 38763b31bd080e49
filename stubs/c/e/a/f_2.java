// Stands in for OkHttp 2's Callback (c.e.a.f_2): a = onResponse (any HTTP status), b = onFailure.
package c.e.a;

import java.io.IOException;

public interface f_2 {

    void a(z response) throws IOException;

    void b(x request, IOException e);
}
