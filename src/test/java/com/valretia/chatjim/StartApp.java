package com.valretia.chatjim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (`mvn -B -q test -Pstart`): Android's part of starting the app under Robolectric, no more.
 * Runs the manifest's Firebase init provider, launches the launcher activity with the launcher intent,
 * starts each activity the app asks for in turn until the app rests, then prints the activity on top
 * and the texts on its screen. The stand-in chat server is already running (surefire's listener).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final long REST_MILLIS = 5_000;

    @Test
    public void start() throws Exception {
        AppDriver.startProcess();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> stack = new ArrayList<>();
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + type.getName());
            stack.add(Robolectric.buildActivity(type, intent).setup().get());
            intent = null;
            long rest = System.currentTimeMillis() + REST_MILLIS;
            while (intent == null && System.currentTimeMillis() < rest) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Activity activity : stack) {
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    if (started != null && started.getComponent() != null) {
                        intent = started;
                    }
                }
                Thread.sleep(20);
            }
        }
        Activity top = stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0 && top.isFinishing(); i--) {
            top = stack.get(i);
        }
        System.out.println("on top: " + top.getClass().getName());
        print(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
