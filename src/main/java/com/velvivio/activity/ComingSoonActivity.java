/*
 * Shows the activity_coming_soon layout and has no other behavior or state.
 */
package com.velvivio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ComingSoonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
    }
}
