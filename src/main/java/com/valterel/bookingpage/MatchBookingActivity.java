/*
 * Only sets the match-booking layout as its content when created, after BaseActivity's own
 * onCreate has run.
 */
package com.valterel.bookingpage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.valterel.R;
import com.valterel.bases.BaseActivity;

public class MatchBookingActivity extends BaseActivity {

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_booking);
    }


}
