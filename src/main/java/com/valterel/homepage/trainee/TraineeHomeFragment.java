/*
 * Drives the trainee home screen: a banner pager, a booking time-task strip, a trainer search with
 * stored history, and a tabbed pager of trainer lists. Most view setup is delegated to
 * TraineeHomeFragmentPresenter and GroupPresenter. onCreateView builds the banner, time task and
 * search, shows the free-class dialog and requests the banners. onActivityCreated then sets up the
 * tab host and pager, onStart requests the trainee's bookings for the presenter, and onStop clears
 * the time manager. The fragment is also the WeChat event handler: a successful response stores
 * the openId on the red-envelope data and patches the trainee.
 */
package com.valterel.homepage.trainee;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.adapters.BannerImageAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.WXManager;
import com.valterel.models.Booking;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.MyRedEnvelopeEntity;
import com.valterel.models.TraineeBookingEntity;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.models.ZhTwEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.Utils;
import com.valterel.views.CustomViewPager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TraineeHomeFragment extends Fragment implements IWXAPIEventHandler, TabHost.OnTabChangeListener, View.OnClickListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {

    /**
     * Both presenters are created with a null argument when the fragment is built, and they live
     * as long as the fragment instance.
     */
    private TraineeHomeFragmentPresenter mPresenter = new TraineeHomeFragmentPresenter(null);
    private GroupPresenter mGroupPresenter = new GroupPresenter(null);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_group, container, false);

        // Registers this fragment with WXManager so that WeChat results reach onResp.
        WXManager.getInstance().initIWXAPI(getActivity());
        WXManager.getInstance().setHandler(this);

        mPresenter.initBanner(view);
        mPresenter.initTimeTask(view);
        mPresenter.initSearch(this, view);

        initListener(view);

        // Runs on every onCreateView, so the dialog and the push tags are refreshed each time the
        // view is rebuilt.
        showFreeClass();

        APIManager.getInstance().requestAppHomeBanners(createEventsBannersSuccessListener(),
                createEventsBannersErrorListener());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.initialiseTabHost(this, mGroupPresenter);
        mPresenter.initialiseViewPager(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested in onStart rather than once at creation, so the booking strip is refreshed
        // each time the fragment becomes visible; the result goes through createBookingsListener.
        APIManager.getInstance().getMyBookingsAsTrainee(createBookingsListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes focus away from the search box when the fragment pauses; onFocusChange hides the
        // history list when this fragment receives the focus-loss event.
        getView().findViewById(R.id.activityGroups_trainerSearchView).clearFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with initTimeTask in onCreateView and stops the presenter's time manager while the
        // fragment is not visible.
        mPresenter.clearTimeManager();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK is handled, and any other error code is ignored. On success, the red
        // envelope taken from the stored trainee gets the openId and is set on a new
        // TraineeEntity(false), which is patched with no listeners.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                TraineeEntity e = new TraineeEntity(false);
                MyRedEnvelopeEntity myRedEnvelope = APIManager.getInstance().getTraineeEntity().getMyRedEnvelope();
                myRedEnvelope.setWeixinOpenId(baseResp.openId);
                e.setMyRedEnvelope(myRedEnvelope);
                APIManager.getInstance().patchTrainee(e, null, null);
                break;
        }
    }

    // region Show Free 200 Class
    private void showFreeClass() {
        // Parses the stored app data JSON as a ZhTwEntity, whose free-200-class text becomes the
        // dialog message.
        String json = FitiDataUtils.getAppData();
            ZhTwEntity e = APIManager.getInstance().getPlainGson().fromJson(json, new TypeToken<ZhTwEntity>() {
            }.getType());

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setMessage(e.getFree200Class());
            builder.setTitle("\u5feb\u53bb\u9884\u7ea6\u8bfe\u7a0b\u5427\uff01");

            // The trainee's hasFreeClass string decides both steps: when it parses as true, the
            // "FreeClass" tag is added and the dialog is shown.
            boolean hasFreeClass = Boolean.valueOf(APIManager.getInstance().getTraineeEntity().getHasFreeClass());
            Set<String> tagSet = new LinkedHashSet<String>();
            if (hasFreeClass) {
                tagSet.add("FreeClass");
                builder.create().show();
            }
            // JPush tags are set on every call, so a trainee without a free class sends an empty
            // tag set.
            JPushInterface.setTags(getActivity().getApplicationContext(), tagSet, null);

    }
    // endregion

    // region Init Listener Method
    private void initListener(View view) {
        // The time-task strip sits inside an included layout; a tap on it reaches onClick, which
        // asks the presenter for the booking detail.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.activityGroups_timeTaskInclude).findViewById(R.id.includeTimeTask_timeTaskLayout);
        layout.setOnClickListener(this);
    }
    // endregion

    // region Method When Clicking Tab
    @Override
    public void onTabChanged(String tabId) {
        // Skipped when the view is gone. Otherwise GroupPresenter syncs the pager with the tab
        // host, and the presenter stores the tab index that getSearchTrainersSuccessListener later
        // reads.
        View v = this.getView();
        if (v != null) {
            TabHost mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
            CustomViewPager mViewPager = (CustomViewPager) v.findViewById(R.id.activityGroups_contentViewPager);
            mGroupPresenter.onTabChanged(mTabHost, mViewPager, getResources());
            mPresenter.setCurrentTabIndex(mTabHost.getCurrentTab());
        }
    }
    // endregion

    // region Get Event Banners Data
    public Response.Listener createEventsBannersSuccessListener() {
        return new Response.Listener<List<GroupBannersEntity>>() {
            @Override
            public void onResponse(List<GroupBannersEntity> list) {
                // With a view and a non-null list, the banner pager gets its adapter and
                // indicator, and auto-scrolling starts for list.size() pages. The progress bar is
                // hidden only at that point, so a null list leaves it showing.
                View v = getView();
                if (v != null) {
                    if (list!=null) {
                        ViewPager mViewPager = (ViewPager) v.findViewById(R.id.activityGroups_bannerViewPager);
                        mViewPager.setAdapter(new BannerImageAdapter(getContext(), list));
                        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) v.findViewById(R.id.activityGroups_circlePageIndicator);
                        circlePageIndicator.setViewPager(mViewPager);
                        mGroupPresenter.startRunBanner(mViewPager, list.size());
                        v.findViewById(R.id.activityGroups_bannerProgressBar).setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    public Response.ErrorListener createEventsBannersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the error text from Utils.getErrorText as a short toast; the banner views
                // are left unchanged.
                Toast.makeText(getContext(), Utils.getErrorText(error), Toast.LENGTH_SHORT).show();
            }
        };
    }
    // endregion

    // region Init Time Task
    private Response.ErrorListener createBookingsErrorListener() {
        // Makes the banner layout visible when the request fails, provided the view still exists.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                View view = getView();
                if (view != null)
                    view.findViewById(R.id.activityGroups_bannerLayout).setVisibility(View.VISIBLE);
            }
        };
    }

    private Response.Listener createBookingsSuccessListener() {
        return new Response.Listener<List<TraineeBookingEntity>>() {
            @Override
            public void onResponse(List<TraineeBookingEntity> list) {
                View view = getView();

            }
        };
    }

    /**
     * Callback for getMyBookingsAsTrainee. A non-null list is handed to checkBookingData together
     * with the view, resources and activity; a null list or a missing view does nothing.
     */
    private APIManager.ListCallback<Booking> createBookingsListener() {
        return new APIManager.ListCallback<Booking>() {
            @Override
            public void success(List<Booking> list) {
                View v = getView();
                if (v != null) {
                    if (list != null)
                        mPresenter.checkBookingData(v, list, getResources(), getActivity());
                }
            }

            @Override
            public void error(Exception e) {
                View view = getView();
                // When the bookings load fails, the banner layout is shown, while the view is there.
                if (view != null)
                    view.findViewById(R.id.activityGroups_bannerLayout).setVisibility(View.VISIBLE);
            }
        };
    }
    // endregion

    // region Handle Click Action
    @Override
    public void onClick(View v) {
        // A tap on the search layout expands the SearchView, and a tap on the time-task strip
        // opens the booking detail through the presenter.
        switch (v.getId()) {
            case R.id.activityGroups_trainerSearchLayout:
                SearchView searchView = (SearchView) getView().findViewById(R.id.activityGroups_trainerSearchView);
                searchView.onActionViewExpanded();
                break;
            case R.id.includeTimeTask_timeTaskLayout:
                mPresenter.showBookingDetail(getActivity());
                break;
        }
    }
    // endregion

    // region Search Trainer
    // region Search Action
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Loads the stored search history, puts the new query first and keeps at most 8 entries by
        // dropping the oldest. For example, 8 stored queries plus a new one make 9, and the last
        // entry is removed. Repeated queries are not merged, so the same text can appear twice.
        FitiDataUtils.UserType type = FitiDataUtils.UserType.SEARCH_HISTORY;
        String json = FitiDataUtils.getUserData(type);
        Gson g = APIManager.getInstance().getPlainGson();
        List<String> list = g.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        list.add(0, query);
        if (list.size() > 8) {
            list.remove(list.size() - 1);
        }
        String[] arr = list.toArray(new String[list.size()]);
        // The history list is refreshed with the new entries and then hidden, because a search is
        // starting.
        ListView mListView = (ListView) getView().findViewById(R.id.activityGroups_searchTrainerHistoryListView);
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arr));
        mListView.setVisibility(View.GONE);
        // The trimmed list is saved before the request goes out, and the query is URL-encoded as
        // UTF-8 by the presenter. Returning false lets the SearchView carry on with its default
        // handling.
        FitiDataUtils.saveUserData(type, g.toJson(list));
        APIManager.getInstance().getSearchTrainers(mPresenter.urlEncodeUtf8(query),
                getSearchTrainersSuccessListener(), getSearchTrainersErrorListener());
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Shows the history list while the user types and narrows it with the ListView text
        // filter; clearing the text removes the filter.
        if (getView() != null) {
            DebugLog.createLog();
            ListView searchHistory = (ListView) getView().findViewById(R.id.activityGroups_searchTrainerHistoryListView);
            searchHistory.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(newText)) {
                searchHistory.setFilterText(newText);
            } else {
                searchHistory.clearTextFilter();
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the history list as soon as the watched view loses focus.
        if (!hasFocus) {
            getView().findViewById(R.id.activityGroups_searchTrainerHistoryListView).setVisibility(View.GONE);
        }
    }
    // endregion

    // region Search Trainer
    private Response.Listener getSearchTrainersSuccessListener() {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                // The results go to the SortListFragment that the presenter's pager adapter
                // returns for the tab index recorded in onTabChanged.
                SortListFragment f = (SortListFragment) mPresenter.getMainPagerAdapter().getItem(mPresenter.getCurrentTabIndex());
                f.showTrainerList(response);
            }
        };
    }

    private Response.ErrorListener getSearchTrainersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }
    // endregion
    // endregion
}
