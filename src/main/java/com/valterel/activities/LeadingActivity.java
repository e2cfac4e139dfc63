/*
 * A three-page introduction pager with a row of dot indicators. If the activity is launched with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT it finishes at once; otherwise it wires up the adapter, the dots
 * and two buttons. Changing pages swaps the dot images and shows the button row only on the last
 * page. Skip records SKIP_TYPE true in the "Introduction" preferences before finishing, while next
 * just finishes.
 */
package com.valterel.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valterel.R;

public class LeadingActivity extends FragmentActivity {
    /**
     * Shared by the adapter's page count, the number of dots created, and the selection loop.
     * Raising it also needs matching cases in onPageSelected and onCreateView; otherwise the extra
     * pages keep the plain layout and the button row never shows for them.
     */
    private final int pageCount = 3;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout mLayoutHomePoint;
    private LinearLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leading);
        Intent intent = this.getIntent();
        int flag = intent.getFlags();
        // A launch that only brings an existing instance to the front closes this copy instead of
        // building the pager a second time.
        if (0 != (flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            this.finish();
        } else {
            introductionEvent();
        }
    }

    private void introductionEvent() {
        this.setTheme(android.R.style.Theme_Black_NoTitleBar);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mLayoutHomePoint = (LinearLayout) findViewById(R.id.mLayoutHomePoint);
        buttonLayout = ((LinearLayout) findViewById(R.id.buttonLayout));
        // This must come after mViewPager is assigned, because createGalleryPoint reads the
        // pager's current item to choose the highlighted dot.
        createGalleryPoint(pageCount);
        Button skipBT = (Button) findViewById(R.id.skipBT);
        Button nextBT = (Button) findViewById(R.id.nextBT);
        skipBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("Introduction",
                        MODE_PRIVATE);
                // apply() queues the preference write without blocking, and finish() follows
                // immediately.
                prefs.edit().putBoolean("SKIP_TYPE", true).apply();
                finish();
            }
        });
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike skip, next closes the screen without storing any preference.
                finish();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the third page (position 2) shows the button row. Until the first page
                // change, the row keeps whatever visibility the layout gives it.
                switch (position) {
                    case 0:
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        buttonLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        buttonLayout.setVisibility(View.VISIBLE);
                        break;
                }
                // Child i is cast to ImageView for every i below pageCount, which relies on
                // createGalleryPoint having added exactly pageCount images in page order.
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        ((ImageView) mLayoutHomePoint.getChildAt(i))
                                .setImageResource(R.drawable.onpage);
                    } else {
                        ((ImageView) mLayoutHomePoint.getChildAt(i))
                                .setImageResource(R.drawable.unpage);
                    }
                }
            }
        });
    }

    /**
     * Supplies one PlaceholderFragment per page, up to pageCount pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions are zero-based while section numbers start at one, so position 2
            // produces section 3.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Rebuilds the dot row: existing children are removed first, so repeated calls do not stack
     * extra dots. Each dot gets the id x and a 10dp margin on every side; at a display density of
     * 2.0 that margin is 20 pixels.
     */
    private void createGalleryPoint(int number) {
        mLayoutHomePoint.removeAllViews();
        for (int x = 0; x < number; x++) {
            ImageView image = new ImageView(this);
            image.setId(x);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                    .getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            image.setLayoutParams(lp);
            // At creation the pager is normally on item 0, so the first dot is highlighted and the
            // rest use the unselected image.
            if (x == mViewPager.getCurrentItem()) {
                image.setImageResource(R.drawable.onpage);
            } else {
                image.setImageResource(R.drawable.unpage);
            }
            mLayoutHomePoint.addView(image);
        }
    }

    /**
     * One introduction page. Its section number travels in the arguments bundle, so the fragment
     * can be rebuilt with the right content after the framework recreates it.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework recreates fragments through this no-argument constructor, which is why
         * newInstance passes data through arguments rather than a constructor parameter.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            ImageView iv = (ImageView) rootView.findViewById(R.id.iv);
            // Section numbers 1 to 3 each set their own image, headline and body. Any other number
            // leaves the inflated layout unchanged.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    //对iv的一些设置操作
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.trainer_leading1));
                    TextView title = (TextView) rootView.findViewById(R.id.titleTV);
                    title.setText(getString(R.string.intro_headline_1));
                    TextView body = (TextView) rootView.findViewById(R.id.contextTV);
                    body.setText(getString(R.string.intro_body_1));
                    break;
                case 2:
                    //对iv的一些设置操作
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.trainer_leading2));
                    TextView title2 = (TextView) rootView.findViewById(R.id.titleTV);
                    title2.setText(getString(R.string.intro_headline_2));
                    TextView body2 = (TextView) rootView.findViewById(R.id.contextTV);
                    body2.setText(getString(R.string.intro_body_2));
                    break;
                case 3:
                    //对iv的一些设置操作
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.trainer_leading3));
                    TextView title3 = (TextView) rootView.findViewById(R.id.titleTV);
                    title3.setText(getString(R.string.intro_headline_3));
                    TextView body3 = (TextView) rootView.findViewById(R.id.contextTV);
                    body3.setText(getString(R.string.intro_body_3));
                    break;
            }
            return rootView;
        }
    }

}
