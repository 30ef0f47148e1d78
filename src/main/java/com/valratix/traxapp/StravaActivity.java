/*
 * Builds the whole screen from one TextView made in code, type above link; MapsActivity and
 * WikilocActivity inherit it unchanged.
 */
package com.valratix.traxapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Screen for a Strava link: shows the link that MainActivity sent ("source") and its type
 * ("sourcetype"). Nothing is downloaded.
 */
public class StravaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv1 = new TextView(this);
        // A missing extra shows as the text null, since string concatenation renders null that
        // way.
        tv1.setText(getIntent().getStringExtra("sourcetype") + "\n" + getIntent().getStringExtra("source"));
        setContentView(tv1);
    }
}
