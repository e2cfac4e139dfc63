/*
 * Hosts the group screen: a rotating banner carousel, a tab host tied to a content pager, a search
 * box, and an overflow menu whose popup opens three other screens. Tab and pager setup, banner
 * rotation and the banner network listeners are delegated to a GroupPresenter built with this
 * activity as its view. onCreate requests banners from APIManager with the presenter's listeners.
 * showBanners fills the pager, attaches the page indicator, starts rotation and hides the progress
 * bar. Rotation stops in onPause and restarts in onResume once the pager has an adapter.
 */
package com.valterel.grouppage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TabHost;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.activitiespage.CreateActivitiesActivity;
import com.valterel.grouppage.adapters.BannerImageAdapter;
import com.valterel.grouppage.groupspage.CreateGroupsActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.GroupBannersEntity;
import com.valterel.views.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class GroupActivity extends BaseActivity implements GroupContract.MainView, View.OnClickListener, SearchView.OnQueryTextListener, TabHost.OnTabChangeListener {

    /**
     * Set in onCreate before any other callback; onResume, onPause and onTabChanged all
     * dereference it.
     */
    private GroupPresenter mGroupPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group);
        setupBackButton();
        initListener();

        // The presenter must exist before the tab host and pager are set up and before the banner
        // listeners are created below.
        mGroupPresenter = new GroupPresenter(this);
        mGroupPresenter.initialiseTabHost(this);
        mGroupPresenter.initialiseViewPager(this);

        APIManager.getInstance().requestGroupsBanners(
            mGroupPresenter.createGroupsBannersSuccessListener(),
            mGroupPresenter.createGroupsBannersErrorListener()
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rotation starts again once the banners are shown; the first time showBanners starts it.
        ViewPager bannerViewPager = (ViewPager) findViewById(R.id.activityGroups_bannerViewPager);
        // Until banners arrive the pager has no adapter, so the first onResume after launch skips
        // this step and showBanners starts rotation instead.
        if (bannerViewPager.getAdapter() != null) {
            mGroupPresenter.startRunBanner(bannerViewPager, bannerViewPager.getAdapter().getCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops banner rotation while paused; onResume starts it again.
        mGroupPresenter.stopRunBanner();
    }

    private void initListener() {
        findViewById(R.id.activityGroups_searchLayout).setOnClickListener(this);

        SearchView searchView = (SearchView) findViewById(R.id.activityGroups_searchView);
        searchView.setOnQueryTextListener(this);
        // Expanding and then clearing focus shows the search field already open, without it
        // holding focus when the screen appears.
        searchView.onActionViewExpanded();
        searchView.clearFocus();

    }

    /**
     * Looks up the tab host and content pager on each change and lets the presenter bring them in
     * line, using the app resources.
     */
    public void onTabChanged(String tabId) {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.activityGroups_contentViewPager);

        mGroupPresenter.onTabChanged(tabHost, viewPager, getResources());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityGroups_searchLayout:
                ((SearchView) findViewById(R.id.activityGroups_searchView)).onActionViewExpanded();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void showBanners(List<GroupBannersEntity> list) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.activityGroups_bannerViewPager);
        viewPager.setAdapter(new BannerImageAdapter(this, list));

        CirclePageIndicator circleIndicator = (CirclePageIndicator)findViewById(R.id.activityGroups_circlePageIndicator);
        circleIndicator.setViewPager(viewPager);

        // The rotation length comes from the list size, which matches the adapter's item count
        // used later in onResume.
        mGroupPresenter.startRunBanner(viewPager, list.size());

        // This is the only place the progress bar is hidden, once banners are in place.
        findViewById(R.id.activityGroups_bannerProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(GroupContract.MainPresenter presenter) {

    }

    /**
     * Returns the presenter built in onCreate; it is null before onCreate runs.
     */
    public GroupPresenter getGroupsPresenter() {
        return mGroupPresenter;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_edit_menu, menu);
        return true;
    }


    /**
     * A new popup and content view are built on each overflow tap.
     */
    private void showMenuPopupWindow() {
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_menu_group_more_item, null);

        final PopupWindow popupWindow = new PopupWindow(customView);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width is a third of the display width minus half the popup's current width; the popup
        // was built with width 0, so a 1080 px display gives 1080 / 3 - 0 = 360.
        int popupWidth = wm.getDefaultDisplay().getWidth() / 3 - popupWindow.getWidth()/2;

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(popupWidth);
        popupWindow.setOutsideTouchable(true);
        // Outside touches dismiss a PopupWindow only when it has a background drawable, so this is
        // set together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        customView.findViewById(R.id.customMenuGroupMoreItem_createGroupTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry dismisses the popup before starting its screen, so the popup does not
                // stay attached to this activity.
                popupWindow.dismiss();
                startActivity(new Intent(getBaseContext(), CreateGroupsActivity.class));
            }
        });

        customView.findViewById(R.id.customMenuGroupMoreItem_createActivityTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getBaseContext(), CreateActivitiesActivity.class));
            }
        });

        customView.findViewById(R.id.customMenuGroupMoreItem_myAddTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getBaseContext(), MyAddsActivity.class));
            }
        });

        // Anchored directly below the overflow item's view, with no offset.
        popupWindow.showAsDropDown(findViewById(R.id.groupEditMenu_overflowItem), 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case R.id.groupEditMenu_overflowItem:
                showMenuPopupWindow();
                ret = true;
                break;

            default:
                // Items other than the overflow entry, such as home, get the base class handling.
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
