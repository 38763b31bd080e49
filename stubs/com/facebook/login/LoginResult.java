// Stand-in for com.facebook.login.LoginResult (Facebook SDK). The stand-in never signs in, so none is
// made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public AccessToken getAccessToken() {
        return null;
    }
}
