/*
 * Always forwards to TrainerMainActivity and then finishes. When the launching intent's data URI
 * has the scheme "valterel", the forwarded intent carries a boolean extra "SCHEME" set to true.
 */
package com.valterel.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valterel.R;
import com.valterel.homepage.trainer.TrainerMainActivity;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        Class<? extends Activity> nextActivity = TrainerMainActivity.class;
        Uri uri  =  getReferrer();
        if (nextActivity != null) {
            Intent startActivityIntent = new Intent(this, nextActivity);
            // The comparison is exact and case-sensitive, so a URI with scheme "Valterel" does not
            // set the extra. A launch with no data URI skips it as well.
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals("valterel")) {
                startActivityIntent.putExtra("SCHEME", true);
            }
            startActivity(startActivityIntent);
            finish();
        }
    }

    public Uri getReferrer()
    {
        return getReferrerCompatible();
    }

    /**
     * Returns the launching intent's data URI, or null when the intent carries none.
     */
    private Uri getReferrerCompatible(){
        Intent intent = getIntent();
        Uri referrer = null;
        if(referrer==null){
            referrer = intent.getData();
        }
        return referrer;
    }
}
