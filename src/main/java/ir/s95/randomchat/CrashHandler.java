/*
 * Reports an uncaught exception by switching to the given activity's UI thread, logging the full
 * stack trace and showing it in a scrollable, non-cancelable dialog. The dialog is titled with the
 * message of the deepest cause. Pressing OK ends the process with status 1, and a crash on the
 * main thread ends it before the dialog is built.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Supplies both the UI thread that the report is posted to and the context for the views and
     * the dialog.
     */
    private final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Renders the same text that printStackTrace prints, including the "Caused by" chain, into a
     * string for the dialog body.
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Follows getCause until it reaches a throwable with no cause, so a wrapper around an
     * IOException yields the IOException's message. That message may be null, and the caller's
     * string concatenation then shows "null".
     */
    private static String getRootMessage(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause.getMessage();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The work is posted rather than done inline because the handler runs on the crashing
        // thread, which need not be the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String crashLog = "UnhandledException: " + Log.getStackTraceString(throwable);
                String fatalMessage = "Fatal error: " + getRootMessage(throwable);
                String stackTrace = stackTraceToString(throwable);

                TextView tv = new TextView(activity);
                tv.setText(stackTrace);
                // The small 8sp size fits more of the trace on screen.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

                ScrollView sv = new ScrollView(activity);
                sv.addView(tv);

                Log.e("CrashHandler", crashLog);

                // This is the only way out of the dialog, since the dialog cannot be cancelled; it
                // ends the process with status 1.
                DialogInterface.OnClickListener closeClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(1);
                    }
                };

                // A crash of the UI thread ends its loop, so no dialog could show: the process ends
                // with status 1 here. Otherwise it ends when the dialog is closed.
                if (thread == Looper.getMainLooper().getThread())
                    System.exit(1);
                // setCancelable(false) blocks dismissal by the back button or an outside touch, so
                // the user must press OK.
                new AlertDialog.Builder(activity)
                        .setTitle(fatalMessage)
                        .setView(sv)
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_ok, closeClicked)
                        .show();
            }
        });
    }
}
