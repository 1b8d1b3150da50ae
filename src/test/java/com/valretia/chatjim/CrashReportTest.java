/*
 * Checks the crash path: once FCMActivity is set up, the default uncaught-exception handler is an
 * ExceptionHandler. On a crash, that handler starts AnotherActivity, which gets the exception text
 * to the server. A SecurityManager turns the handler's System.exit into a ProcessEnded throw, so
 * the test JVM keeps running. It and the handler are removed afterwards, so later tests run
 * without them.
 */
package com.valretia.chatjim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Stands for the end of the process: the handler's System.exit must not end the test JVM. */
    private static final class ProcessEnded extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsReportedToTheServer() {
        // Setting up the launcher is what installs the handler checked below.
        FCMActivity launcher = Robolectric.buildActivity(FCMActivity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);

        SecurityManager before = System.getSecurityManager();
        // checkExit throws to stop the exit. The empty checkPermission lets every other check
        // pass, so only exiting is affected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // If the handler returns instead of exiting, the AssertionError fails the test.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash-report-marker"));
            throw new AssertionError("the process was not ended");
        } catch (ProcessEnded expected) {
            // the report was handed on before the process ended
        } finally {
            System.setSecurityManager(before);
            // Cleared so a later failure in this JVM is not handled as an app crash.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }

        Intent report; // the launcher may have routed on before the crash
        // getNextStartedActivity() hands back started intents oldest first, so earlier routing
        // intents are skipped until AnotherActivity's intent is reached.
        do {
            report = shadowOf(launcher).getNextStartedActivity();
        } while (!report.getComponent().getClassName().equals(AnotherActivity.class.getName()));
        AnotherActivity reporter = Robolectric.buildActivity(AnotherActivity.class, report).setup().get();
        // The reporter finishing marks the server's answer. After that, the server log must
        // contain the marker text.
        AppDriver.waitFor("the report to be answered", reporter::isFinishing);
        assertTrue(AppDriver.serverLog().contains("crash-report-marker"));
    }
}
