// Stand-in for com.facebook.AccessToken (Facebook SDK): sign-in is a service that can't be had here,
// so no one is ever signed in and there is never a current token.
package com.facebook;

public class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
