/*
 * Shows a comment input under a toolbar titled with the share-comment string, and listens for taps
 * on the submit text.
 */
package com.valterel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;

public class SaySomeThingActivity extends BaseActivity {
    @Bind(R.id.editText)
    EditText editText;
    @Bind(R.id.submitTV)
    TextView submitTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_some_thing);

        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.share_comment));
        setListener();
    }

    private void setListener() {
        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before its length is checked, so input made only of
                // whitespace takes the else branch as if empty.
                if (editText.getText().toString().trim().length() > 0) {

                } else {

                }
            }
        });
    }
}
