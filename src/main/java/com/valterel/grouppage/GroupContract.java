/*
 * Defines the contracts between the group screens and their presenters. MainView and MainPresenter
 * cover the activity: banners, tab host, content pager, banner rotation, and the Volley listeners
 * for the banner request. PageView and PagePresenter cover the list pages that show groups and
 * events. Their listener factories take a tab type, and the presenter has one setter for each page
 * kind. The five page interfaces add nothing to PageView; each only gives one tab a distinct type
 * for those setters.
 */
package com.valterel.grouppage;

import android.support.v4.view.ViewPager;

import com.android.volley.Response;
import com.valterel.bases.BasePresenter;
import com.valterel.bases.BaseView;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.GroupsEntity;

import java.util.List;

public interface GroupContract {
    interface MainView extends BaseView<MainPresenter> {

        void showBanners(List<GroupBannersEntity> list);
    }

    interface MainPresenter extends BasePresenter {

        void initialiseViewPager(GroupActivity activity);

        void initialiseTabHost(GroupActivity groupActivity);

        void startRunBanner(ViewPager viewPager, final int bannerSize);

        void stopRunBanner();

        Response.Listener createGroupsBannersSuccessListener();

        Response.ErrorListener createGroupsBannersErrorListener();
    }

    interface PageView extends BaseView<PagePresenter> {

        void showGroups(List<GroupsEntity> list);

        void showEvents(List<ActivitiesEntity> list);
    }

    interface PagePresenter extends BasePresenter {

        public Response.Listener createGroupsListSuccessListener(GroupPresenter.TabType tabType);

        public Response.Listener createEventsListSuccessListener(GroupPresenter.TabType tabType);

        public Response.ErrorListener createGroupsListErrorListener(GroupPresenter.TabType tabType);

        public Response.ErrorListener createEventsListErrorListener(GroupPresenter.TabType tabType);

        void setNearbyPageView(NearbyView nearbyPageView);
        void setRecommendPageView(RecommendView recommendPageView);
        void setMePageView(MeView mePageView);
        void setEnterprisesPageView(EnterprisesView enterprisesPageView);
        void setMyjoinPageView(MyjoinView myjoinPageView);
    }

    interface MyjoinView extends PageView {

    }

    interface EnterprisesView extends PageView {

    }

    interface MeView extends PageView {

    }

    interface RecommendView extends PageView {

    }

    interface NearbyView extends PageView {

    }
}
