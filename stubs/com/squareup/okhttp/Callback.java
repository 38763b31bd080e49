// Stands in for OkHttp 2's Callback: onResponse (any HTTP status) or onFailure.
package com.squareup.okhttp;

import java.io.IOException;

public interface Callback {

    void onResponse(Response response) throws IOException;

    void onFailure(Request request, IOException e);
}
