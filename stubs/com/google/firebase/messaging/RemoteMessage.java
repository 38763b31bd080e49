// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): one data
// message, its payload a map of strings, as the platform would deliver it.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Built from a Map here; Firebase's public constructor takes a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
