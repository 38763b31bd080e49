// Stand-in for com.facebook.GraphRequest (Facebook SDK): the Graph API can't be reached here, so a
// request never completes and its callback never runs.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns the task it starts.
     */
    public void executeAsync() {
    }
}
