// Stands in for Play services' com.google.android.gms.tasks.Task under its real name: the obfuscated
// c.d.b.d.h.i_2 (a finished task, its result or its failure) with the real-named members, each
// listener called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.d.b.d.h.i_2;

public class Task<T> extends i_2<T> {

    /** A task that ended with result, or failed with exception when that isn't null. */
    public Task(T result, Exception exception) {
        super(result, exception);
    }

    public boolean isSuccessful() {
        return s();
    }

    public T getResult() {
        return o();
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
