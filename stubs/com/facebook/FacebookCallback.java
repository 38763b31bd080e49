// Stand-in for com.facebook.FacebookCallback (Facebook SDK).
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException exception);
}
