/*
 * Drives the group screen: it builds a tab strip and a paging view with one page per tab and keeps
 * them in step, auto-advances a banner pager, and turns network responses into calls on views. The
 * tab order from createAllTabText, the page order in initialiseViewPager and the TabType ordinals
 * line up, so a tab index, a page index and an ordinal name the same page. Page views register
 * through the set...PageView methods, and the list success listeners route each response to the
 * view stored for their TabType. Error listeners only log. The banner timer keeps its Handler and
 * Runnable in fields shared by startRunBanner and stopRunBanner.
 */
package com.valterel.grouppage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.grouppage.adapters.GroupPagerAdapter;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DebugLog;
import com.valterel.views.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GroupPresenter implements GroupContract.MainPresenter, GroupContract.PagePresenter {

    /**
     * Delay in milliseconds before the first banner step and between later steps.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 5000;
    /**
     * May be null, since the constructor accepts a null main view.
     */
    private GroupContract.MainView mGroupsView;
    /**
     * One stored view per TabType; each set...PageView call replaces the previous one, and the
     * list listeners read these fields only when a response arrives, not when the listener is
     * created.
     */
    private GroupContract.EnterprisesView mEnterprisesPageView;
    private GroupContract.MeView mMePageView;
    private GroupContract.RecommendView mRecommendPageView;
    private GroupContract.NearbyView mNearbyPageView;
    private GroupContract.MyjoinView mMyjoinPageView;
    /**
     * The current banner timer; both are null until the first startRunBanner and are replaced on
     * each later call.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Links the presenter and the main view both ways; with a null view the link back is skipped.
     */
    public GroupPresenter(GroupContract.MainView groupsView) {
        mGroupsView = groupsView;
        if (mGroupsView != null) {
            mGroupsView.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }

    /* groups banners */
    @Override
    public Response.ErrorListener createGroupsBannersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A VolleyError message can be null, so only a non-null message is logged and
                // nothing else happens.
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    @Override
    public Response.Listener createGroupsBannersSuccessListener() {
        return new Response.Listener<List<GroupBannersEntity>>() {
            @Override
            public void onResponse(List<GroupBannersEntity> response) {
                // The list is passed to the main view as received, including an empty list.
                mGroupsView.showBanners(response);
            }
        };
    }

    @Override
    public void startRunBanner(final ViewPager viewPager, final int size) {
        // Every call makes a new Handler and Runnable, so the one running before is stopped first;
        // stopRunBanner only removes the most recent one.
        stopRunBanner();
        // A Handler made with no arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one, normally the UI thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                // Wraps around: with size 3 the pager goes 0, 1, 2, then back to 0, one step every
                // 5000 ms.
                if (viewPager.getCurrentItem() == size - 1) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                // Reposting itself keeps the loop going until stopRunBanner removes it.
                mHandler.postDelayed(mRunnable, ANIM_VIEWPAGER_DELAY);
            }
        };
        mHandler.postDelayed(mRunnable, ANIM_VIEWPAGER_DELAY);
    }

    @Override
    public void stopRunBanner() {
        // Does nothing before the first startRunBanner, when no Handler exists yet.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Titles follow TabType order but leave out myjoin, so there are four tabs whose indices equal
     * the first four ordinals.
     */
    private List<String> createAllTabText(Context context) {

        List<String> textList = new ArrayList<>();//create strings for tabs
        textList.add(TabType.enterprises.getText(context));
        textList.add(TabType.me.getText(context));
        textList.add(TabType.recommend.getText(context));
        textList.add(TabType.nearby.getText(context));
        return textList;
    }

    @Override
    public void initialiseTabHost(GroupActivity groupActivity) {

        Context context = groupActivity.getBaseContext();

        TabHost tabHost = (TabHost) groupActivity.findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before any tab is added, since setup wires up its
        // tab widget and content holder.
        tabHost.setup();

        // prepare tab titles
        List<String> textList = createAllTabText(context);

        // add tabs
        addAllTab(tabHost, context, textList);

        // Must follow addAllTab, because it styles the tab widget's children, which exist only
        // once the tabs are added.
        initTabBackground(tabHost);

        // set tab listener
        tabHost.setOnTabChangedListener(groupActivity);

        // select the tab passed in the intent, or the first one
        String typeText = groupActivity.getIntent().getStringExtra(TabType.class.getSimpleName());
        // The listener is attached before this call so that selecting a tab other than the first
        // reaches it. The extra must be a TabType name in exact case; an unknown non-empty name
        // makes valueOf throw IllegalArgumentException, and a missing or empty one selects index
        // 0. Example: "nearby" selects ordinal 3.
        tabHost.setCurrentTab(typeText != null && !typeText.isEmpty() ? TabType.valueOf(typeText).ordinal() : TabType.enterprises.ordinal());
    }

    public void addAllTab(TabHost tabHost, Context context, List<String> textList) {
        int size = textList.size();
        for (int i = 0; i < size; i++) {
            // Each tab gets its own indicator view, inflated without a parent; the TabHost
            // attaches it when the tab is added.
            View tab = LayoutInflater.from(context).inflate(R.layout.custom_groups_tab_util, null);
            TextView tabTextView = (TextView) tab.findViewById(R.id.customGroupsTabUtil_titleTextView);
            String text = textList.get(i);
            tabTextView.setText(text);
            // Only the first tab starts with white text, matching the look onTabChanged gives the
            // current tab.
            if (i == 0) {
                tabTextView.setTextColor(Color.WHITE);
            }
            // The title also serves as the tab's tag.
            addTab(tabHost, tabHost.newTabSpec(text).setIndicator(tab), context);
        }
    }

    public void initTabBackground(TabHost tabHost) {

        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();

        for (int i = 0; i < count; i++) {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.btn_selector_tab_group);
            // Disabling the current tab, here the first, is how selection is shown; onTabChanged
            // moves this state to the selected tab.
            if (i == 0) {
                tabWidget.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Restyles every tab for the current index and moves the pager to the same index, which works
     * only because tab i and page i are built for the same TabType. Example: selecting tab 2 makes
     * it white and disabled, tabs 0, 1 and 3 dark and enabled, and shows the recommend page.
     */
    public void onTabChanged(TabHost tabHost, CustomViewPager viewPager, Resources res) {
        TabWidget tabWidget = tabHost.getTabWidget();
        int count = tabWidget.getChildCount();
        int position = tabHost.getCurrentTab();
        for (int i = 0; i < count; i++) {
            View layout = tabWidget.getChildAt(i);
            TextView tabView = (TextView) tabWidget.getChildAt(i).findViewById(R.id.customGroupsTabUtil_titleTextView);

            if (i == position) {
                tabView.setTextColor(Color.WHITE);
                // A disabled tab does not take clicks, so the current tab cannot be clicked again.
                layout.setEnabled(false);
            } else {
                tabView.setTextColor(res.getColor(R.color.colorPrimaryDark));
                layout.setEnabled(true);
            }
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void initialiseViewPager(GroupActivity groupActivity) {

        // Pages are added in TabType order so each page index equals its tab index.
        List<Fragment> fragments = new Vector<>();
        Bundle arguments;

        // Every page is the same fragment class; the TabType name in its arguments decides which
        // page it becomes.
        Fragment enterprisesPage = Fragment.instantiate(groupActivity, PageFragment.class.getName());
        arguments = new Bundle();
        arguments.putString(TabType.class.getSimpleName(), TabType.enterprises.name());
        enterprisesPage.setArguments(arguments);
        fragments.add(enterprisesPage);

        Fragment mePage = Fragment.instantiate(groupActivity, PageFragment.class.getName());
        arguments = new Bundle();
        arguments.putString(TabType.class.getSimpleName(), TabType.me.name());
        mePage.setArguments(arguments);
        fragments.add(mePage);

        Fragment recommendPage = Fragment.instantiate(groupActivity, PageFragment.class.getName());
        arguments = new Bundle();
        arguments.putString(TabType.class.getSimpleName(), TabType.recommend.name());
        recommendPage.setArguments(arguments);
        fragments.add(recommendPage);

        Fragment nearbyPage = Fragment.instantiate(groupActivity, PageFragment.class.getName());
        arguments = new Bundle();
        arguments.putString(TabType.class.getSimpleName(), TabType.nearby.name());
        nearbyPage.setArguments(arguments);
        fragments.add(nearbyPage);

        // The adapter gets the activity's support FragmentManager and the four pages in index
        // order.
        GroupPagerAdapter mainPagerAdapter = new GroupPagerAdapter(groupActivity.getSupportFragmentManager(), fragments);

        CustomViewPager viewPager = (CustomViewPager) groupActivity.findViewById(R.id.activityGroups_contentViewPager);
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.setPagingEnabled(false);

        String typeText = groupActivity.getIntent().getStringExtra(TabType.class.getSimpleName());
        // Uses the same extra and the same rule as initialiseTabHost, so the first page shown
        // matches the first tab selected.
        viewPager.setCurrentItem(typeText != null && !typeText.isEmpty() ? TabType.valueOf(typeText).ordinal() : TabType.enterprises.ordinal());
    }

    /**
     * TabHost needs content for each tab, while the visible pages live in the ViewPager, so every
     * tab gets an empty view with zero minimum size.
     */
    public static class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Declaration order fixes the ordinals used as tab and page indices, and each constant name is
     * the page text sent with list requests, so reordering or renaming changes both.
     */
    public enum TabType {
        enterprises(R.string.enterprise),
        me(R.string.me),
        recommend(R.string.recommend),
        nearby(R.string.nearby),
        myjoin(R.string.myjoin);
        private int mText;

        TabType(int text) {
            mText = text;
        }

        /**
         * Lower-cases the input before lookup, so "Nearby" maps to nearby; a null input throws
         * NullPointerException and an unknown name throws IllegalArgumentException.
         */
        public static TabType getTabType(String type) {
            return TabType.valueOf(type.toLowerCase());
        }

        public String getText(Context context) {
            return context.getString(mText);
        }
    }

    /**
     * Gives the spec an empty content view first, since TabHost requires content on each spec it
     * adds.
     */
    public static void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, Context context) {
        tabSpec.setContent(new TabFactory(context));
        tabHost.addTab(tabSpec);
    }

    /**
     * Each setter stores the view for one TabType and hands this presenter back to it, so a page
     * only has to register itself.
     */
    @Override
    public void setEnterprisesPageView(GroupContract.EnterprisesView pageView) {
        mEnterprisesPageView = pageView;
        mEnterprisesPageView.setPresenter(this);
    }

    @Override
    public void setMePageView(GroupContract.MeView pageView) {
        mMePageView = pageView;
        mMePageView.setPresenter(this);
    }

    @Override
    public void setRecommendPageView(GroupContract.RecommendView pageView) {
        mRecommendPageView = pageView;
        mRecommendPageView.setPresenter(this);
    }

    @Override
    public void setNearbyPageView(GroupContract.NearbyView pageView) {
        mNearbyPageView = pageView;
        mNearbyPageView.setPresenter(this);
    }

    @Override
    public void setMyjoinPageView(GroupContract.MyjoinView pageView) {
        mMyjoinPageView = pageView;
        mMyjoinPageView.setPresenter(this);
    }

    /* groups list */
    @Override
    public Response.Listener createGroupsListSuccessListener(final TabType tabType) {
        return new Response.Listener<List<GroupsEntity>>() {
            @Override
            public void onResponse(List<GroupsEntity> response) {
                // The TabType is fixed when the listener is made, but the view field is read when
                // the response arrives, so a view registered in between receives it.
                switch (tabType) {
                    case enterprises:
                        mEnterprisesPageView.showGroups(response);
                        break;

                    case me:
                        mMePageView.showGroups(response);
                        break;

                    case recommend:
                        mRecommendPageView.showGroups(response);
                        break;

                    case nearby:
                        mNearbyPageView.showGroups(response);
                        break;

                    case myjoin:
                        mMyjoinPageView.showGroups(response);
                        break;
                }
            }
        };
    }

    @Override
    public Response.ErrorListener createGroupsListErrorListener(TabType tabType) {
        // Logs like the banner error listener; no view is told of the failure.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    /* event */
    @Override
    public Response.Listener createEventsListSuccessListener(final TabType tabType) {
        return new Response.Listener<List<ActivitiesEntity>>() {
            @Override
            public void onResponse(List<ActivitiesEntity> response) {
                // Same routing as the groups listener, ending in showEvents.
                switch (tabType) {
                    case enterprises:
                        mEnterprisesPageView.showEvents(response);
                        break;

                    case me:
                        mMePageView.showEvents(response);
                        break;

                    case recommend:
                        mRecommendPageView.showEvents(response);
                        break;

                    case nearby:
                        mNearbyPageView.showEvents(response);
                        break;

                    case myjoin:
                        mMyjoinPageView.showEvents(response);
                        break;
                }
            }
        };
    }

    @Override
    public Response.ErrorListener createEventsListErrorListener(TabType tabType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }
}
