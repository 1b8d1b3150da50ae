/*
 * Builds a plain-text crash report from an uncaught throwable and device details, and relaunches
 * the app on AnotherActivity with that report. The stack trace is captured as text, then brand,
 * device, model, build id, product, SDK level, release and incremental build are appended from
 * Build. The report is passed in the "error" extra, and the process is then ended.
 */
package com.valretia.chatjim;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Used only to start AnotherActivity, but holding it keeps that activity reachable for as long
     * as the handler stays installed.
     */
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace into a StringWriter captures the full trace as text, including any
        // chained causes.
        exception.printStackTrace(new PrintWriter(stackTrace));

        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String id = android.os.Build.ID;
        String product = android.os.Build.PRODUCT;

        // return the general Android wide SDK version the device is running, e.g. 7 for Android 2.1.x
        String sdk = android.os.Build.VERSION.SDK;

        // return firmware version number, e.g. 2.1.3
        String release = android.os.Build.VERSION.RELEASE;

        String incremental = android.os.Build.VERSION.INCREMENTAL;

        String report = "************ CAUSE OF ERROR ************\n\n"
                + stackTrace.toString()
                + "\n************ DEVICE INFORMATION ***********\n"
                + "Brand: " + brand + "\n"
                + "Device: " + device +  "\n"
                + "Model: " + model + "\n"
                + "Id: " + id + "\n"
                + "Product: " + product + "\n"
                + "\n************ FIRMWARE ************\n"
                + "SDK: " + sdk + "\n"
                + "Release: " + release + "\n"
                + "Incremental: " + incremental + "\n";
        // Hand the report to AnotherActivity, then terminate the crashed process
        Intent intent = new Intent(myContext, AnotherActivity.class);
        intent.putExtra("error", report);
        myContext.startActivity(intent);
        Process.killProcess(Process.myPid());
        // Reached only if killProcess has not already ended the process; the process then exits
        // with status 10.
        System.exit(10);
    }

}
