/*
 * Shows three swipeable tutorial pages, each built by TrainerTutorialFragment from an image, a
 * title and a body string, through GroupPagerAdapter in a ViewPager. The screen closes through its
 * close button or through the Up arrow, which BaseActivity routes to onBackPressed.
 */
package com.valterel.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.adapters.GroupPagerAdapter;
import com.valterel.homepage.trainer.TrainerTutorialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown to a trainer whose account is not approved yet: what happens next and how to get
 * ready for bookings.
 */
public class TrainerTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any findViewById below, which would otherwise find no views.
        setContentView(R.layout.activity_trainer_tutorial);
        setupBackButton();

        // Page order here is swipe order, since GroupPagerAdapter serves the list by index;
        // another page means one more add call with its image, title and body.
        List<Fragment> pages = new ArrayList<>();
        pages.add(TrainerTutorialFragment.newInstance(R.drawable.trainer_leading1,
                getString(R.string.trainer_tutorial_title_1), getString(R.string.trainer_tutorial_body_1)));
        pages.add(TrainerTutorialFragment.newInstance(R.drawable.trainer_leading2,
                getString(R.string.trainer_tutorial_title_2), getString(R.string.trainer_tutorial_body_2)));
        pages.add(TrainerTutorialFragment.newInstance(R.drawable.trainer_leading3,
                getString(R.string.trainer_tutorial_title_3), getString(R.string.trainer_tutorial_body_3)));
        ((ViewPager) findViewById(R.id.activityTrainerTutorial_viewPager))
                .setAdapter(new GroupPagerAdapter(getSupportFragmentManager(), pages));

        findViewById(R.id.activityTrainerTutorial_closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity just as Back would, returning no result.
                finish();
            }
        });
    }
}
