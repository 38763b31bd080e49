// Stand-in for com.facebook.login.o (the Facebook SDK's LoginResult, obfuscated name): a() is
// getAccessToken. The stand-in never signs in, so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public class o {
    public AccessToken a() {
        return null;
    }
}
