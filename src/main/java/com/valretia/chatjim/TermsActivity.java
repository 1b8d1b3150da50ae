/*
 * Shows the activity_terms layout as a static screen, with no input, state or other behaviour.
 */
package com.valretia.chatjim;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
