// Stand-in for c.d.b.d.h.i_2 (Play services' tasks Task, obfuscated name): a finished task with its
// result or its exception. s = isSuccessful, o = getResult, n = getException, b = addOnCompleteListener
// (the listener is called on the main thread).
package c.d.b.d.h;

import android.app.Activity;

public class i_2<T> {
    private final T result;
    private final Exception exception;

    public i_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean s() {
        return exception == null;
    }

    public T o() {
        return result;
    }

    public Exception n() {
        return exception;
    }

    public i_2<T> b(Activity activity, final d_2<T> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.a(i_2.this);
            }
        });
        return this;
    }
}
