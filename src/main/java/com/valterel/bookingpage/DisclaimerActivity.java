/*
 * Shows the fixed disclaimer string resource in a text view, with an Up arrow that returns to the
 * previous screen through BaseActivity.
 */
package com.valterel.bookingpage;

import android.os.Bundle;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bases.BaseActivity;

/**
 * The booking terms the trainee accepts on the booking screen.
 */
public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disclaimer);
        setupBackButton();
        ((TextView) findViewById(R.id.activityDisclaimer_contentTextView)).setText(R.string.disclaimer_content);
    }
}
