/*
 * Shows no layout; it only forwards a crash report that arrives in the "error" extra. It posts the
 * report to the send_exseption endpoint as the "exception" field and then finishes itself, whether
 * the server answers or fails.
 */
package com.valretia.chatjim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.EditText;

import com.valretia.chatjim.connect_to_server.ServerRequest;

public class AnotherActivity extends Activity {

    EditText error2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This screen runs after a crash, so it installs the handler again: a crash here produces
        // a fresh report and another launch of this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        Intent intent = getIntent();
        // Null when the activity is started without the extra; the later concatenation with ""
        // then sends the text "null" rather than failing.
        String stacktrace = intent.getStringExtra("error");

        // Report the crash, then close this screen whatever the outcome
        ServerRequest serverRequest = ServerRequest.getInstance(this, Config.send_exseption, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            finish();

                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onServerError() {
                finish();
            }
        },new Pair<>("exception", stacktrace + "" ));
        // Nothing is sent until execute; the activity stays open until one of the two callbacks
        // calls finish.
        serverRequest.execute();

    }


}
