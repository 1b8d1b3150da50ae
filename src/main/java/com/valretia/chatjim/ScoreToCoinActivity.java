/*
 * Shows the dialog_change layout as a full screen, with no further logic or data handling of its
 * own.
 */
package com.valretia.chatjim;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ScoreToCoinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change);
    }
}
