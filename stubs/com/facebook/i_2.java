// Stand-in for com.facebook.i_2 (the Facebook SDK's FacebookCallback, obfuscated name): b = onSuccess,
// a = onCancel, c = onError.
package com.facebook;

public interface i_2<R> {
    void b(R result);

    void a();

    void c(k exception);
}
