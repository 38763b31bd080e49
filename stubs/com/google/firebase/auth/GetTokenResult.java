// Stands in for Firebase's GetTokenResult (c() = getToken).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
