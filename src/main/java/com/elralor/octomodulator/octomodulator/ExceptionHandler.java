package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Opens ErrorActivity with the stack trace of an uncaught exception in the "error" extra, then
 * ends the process that the exception left unusable.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra("error", stackTrace.toString());
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
