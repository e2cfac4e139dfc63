/*
 * Serves as the page for each of the four group tabs, with the TabType name in its arguments
 * picking which one. It takes the presenter from the hosting GroupActivity, registers itself as
 * that tab's view on every start, and requests the groups and events lists for its page; the
 * presenter's listeners deliver them back to showGroups and showEvents. Clicks on either list open
 * the matching detail screen with the page name attached.
 */
package com.valterel.grouppage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valterel.R;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.adapters.ActivitiesListAdapter;
import com.valterel.grouppage.adapters.GroupsListAdapter;
import com.valterel.grouppage.groupspage.DetailGroupsActivity;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.managers.APIManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DebugLog;
import com.valterel.views.HorizontalListView;

import java.util.List;

public class PageFragment extends Fragment implements GroupContract.EnterprisesView, GroupContract.MeView, GroupContract.RecommendView, AdapterView.OnItemClickListener, GroupContract.NearbyView {

    private GroupPresenter mGroupPresenter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enterprises, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, once the activity exists, and used from onStart on; a host that is not a
        // GroupActivity makes this cast throw ClassCastException.
        mGroupPresenter = ((GroupActivity) getActivity()).getGroupsPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The argument set by initialiseViewPager is the TabType name; it is the page text for
        // both requests and, through getTabType, the key for registration.
        String pageText = getArguments().getString(GroupPresenter.TabType.class.getSimpleName());
        GroupPresenter.TabType tabType = GroupPresenter.TabType.getTabType(pageText);
        // Registration comes before the requests so the presenter already holds this fragment when
        // a response is routed to its tab.
        initPageViewListener(tabType);

        String userId = APIManager.getInstance().getUserid();

        APIManager.getInstance().getGroupsList(
                pageText,
                userId,
                mGroupPresenter.createGroupsListSuccessListener(tabType),
                mGroupPresenter.createGroupsListErrorListener(tabType));

        APIManager.getInstance().getEventsList(
                pageText,
                userId,
                mGroupPresenter.createEventsListSuccessListener(tabType),
                mGroupPresenter.createEventsListErrorListener(tabType));

    }

    /**
     * Only the four tab types have a case; any other type registers nothing.
     */
    private void initPageViewListener(GroupPresenter.TabType tabType) {
        switch (tabType) {
            case enterprises:
                mGroupPresenter.setEnterprisesPageView(this);
                break;

            case me:
                mGroupPresenter.setMePageView(this);
                break;

            case recommend:
                mGroupPresenter.setRecommendPageView(this);
                break;

            case nearby:
                mGroupPresenter.setNearbyPageView(this);
                break;
        }
    }

    @Override
    public void setPresenter(GroupContract.PagePresenter presenter) {

    }

    @Override
    public void showGroups(List<GroupsEntity> list) {

        // Responses can arrive after the view is gone, so getView() is checked; a null or empty
        // list keeps whatever adapter is already shown. Example: a first response with 3 groups
        // fills the row, and a later empty one leaves those 3 in place.
        if ((getView() != null) && list != null && list.size() > 0) {
            HorizontalListView groupsListView = (HorizontalListView) getView().findViewById(R.id.fragmentEnterprises_groupListView);
            GroupsListAdapter groupsAdapter = new GroupsListAdapter(getContext(), list);
            groupsListView.setAdapter(groupsAdapter);
            groupsListView.setOnItemClickListener(this);
            groupsListView.setTag("groups");
        }
    }

    @Override
    public void showEvents(List<ActivitiesEntity> list) {

        // Same guards as showGroups, so an empty list leaves earlier events on screen.
        if ((getView() != null) && list != null && list.size() > 0) {
            ListView listView = (ListView) getView().findViewById(R.id.fragmentEnterprises_activitiesListView);

            ActivitiesListAdapter listAdapter = new ActivitiesListAdapter(getContext(), list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            listView.setTag("events");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The page type passed on is this fragment's own TabType name, read again from the
        // arguments.
        String pageText = getArguments().getString(GroupPresenter.TabType.class.getSimpleName());
        // The tag set in showGroups or showEvents picks the branch; an untagged list gives "null"
        // and no branch runs.
        switch (String.valueOf(parent.getTag())) {
            case "groups":
                GroupsEntity group = ((GroupsListAdapter) parent.getAdapter()).getItem(position);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(group));
                startActivity(new Intent(getActivity(), DetailGroupsActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_GROUP_ENTITY.name(), group)
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), pageText));
                break;

            case "events":
                ActivitiesEntity eventEntity = ((ActivitiesListAdapter) parent.getAdapter()).getItem(position);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(eventEntity));
                startActivity(new Intent(getActivity(), DetailActivitiesActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name(), eventEntity)
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), pageText));
                break;
        }
    }
}
