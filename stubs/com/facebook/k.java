// Stand-in for com.facebook.k (the Facebook SDK's FacebookException, obfuscated name).
package com.facebook;

public class k extends RuntimeException {
}
