/*
 * Greets the signed-in trainer by name and offers two ways on: skip to TrainerMainActivity, or
 * continue into profile setup. A status of 1 goes straight to TrainerCompleteProfileActivity, and
 * anything else goes first through TrainerRegisterActivity. Both setup routes use request code
 * 9999, and a 9999 result finishes this screen too, passing 9999 to its own caller. An intent
 * extra can hide the up arrow and disable back.
 */
package com.valterel.profilepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainer;
import com.valterel.views.ThemeColoredButton;

public class TrainerWelcomeActivity extends BaseActivity {

    public static final String EXTRA_SHOULD_HIDE_BACK_UP = "EXTRA_SHOULD_HIDE_BACK_UP";

    @Bind(R.id.nextBtn)
    protected ThemeColoredButton nextBtn;

    @Bind(R.id.hello)
    protected TextView hello_txt;

    @Bind(R.id.skipBtn)
    protected Button skipBtn;


    /**
     * Read once in onCreate; when true, the up arrow is hidden and onBackPressed does nothing.
     */
    private boolean mHideBack;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_welcome);
        ButterKnife.bind(this);

        // Set by the login and sign-up screens, so the up arrow is hidden and onBackPressed never
        // goes back from this screen; opened from the main screen, back works.
        mHideBack = getIntent().getBooleanExtra(EXTRA_SHOULD_HIDE_BACK_UP, false);

        if (mHideBack) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                // Inside this branch mHideBack is true, so this always passes false.
                supportActionBar.setDisplayHomeAsUpEnabled(!mHideBack);
            }
        }

        final Trainer trainer = APIManager.getInstance().getMeTrainer();

        final String helloText = getString(R.string.hello);
        // A literal replace rather than String.format: every "%s" in the resource becomes the
        // name, so a resource such as "Hello %s" gives "Hello Sam" for a trainer named Sam.
        hello_txt.setText(helloText.replace("%s", trainer.getName()));

        final Context activity = this;
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen stays in the back stack under the main screen, since it is not
                // finished here.
                activity.startActivity(new Intent(activity, TrainerMainActivity.class));
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trainer.getStatus() == 1)
                    startActivityForResult(new Intent(activity, TrainerCompleteProfileActivity.class), 9999);
                else
                    startActivityForResult(new Intent(activity, TrainerRegisterActivity.class), 9999);
            }
        });


    }

    @Override
    public void onBackPressed() {
        if (!mHideBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == 9999) {
            setResult(9999);
            finish();
        }
    }
}
