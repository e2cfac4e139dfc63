/*
 * Shows the user's joined groups and events on a screen of its own, reusing the layout of the
 * group tab pages. It creates its own presenter with no main view and registers itself as the
 * myjoin view, so both list responses come back to showGroups and showEvents. Each start requests
 * both lists again, and the tag set on each list routes item clicks to the matching detail screen.
 */
package com.valterel.grouppage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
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

public class MyAddsActivity extends BaseActivity implements GroupContract.MyjoinView, AdapterView.OnItemClickListener {
    private GroupPresenter mGroupPresenter;

    /**
     * Left empty because this screen already holds the presenter it created; setMyjoinPageView
     * calls it.
     */
    @Override
    public void setPresenter(GroupContract.PagePresenter presenter) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enterprises);
        setupBackButton();

        // With no main view the constructor skips its setPresenter call; registering this activity
        // as the myjoin view is what lets the myjoin listeners reach it.
        mGroupPresenter = new GroupPresenter(null);
        mGroupPresenter.setMyjoinPageView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GroupPresenter.TabType tabType = GroupPresenter.TabType.myjoin;
        // Both requests go out on every onStart, so the lists reload each time the screen becomes
        // visible again.
        String userId = APIManager.getInstance().getUserid();

        APIManager.getInstance().getGroupsList(
                tabType.name(),
                userId,
                mGroupPresenter.createGroupsListSuccessListener(tabType),
                mGroupPresenter.createGroupsListErrorListener(tabType));

        APIManager.getInstance().getEventsList(
                tabType.name(),
                userId,
                mGroupPresenter.createEventsListSuccessListener(tabType),
                mGroupPresenter.createEventsListErrorListener(tabType));
    }

    @Override
    public void showGroups(List<GroupsEntity> list) {
        // A null list leaves the section untouched; the header is shown only when there is data.
        if (list != null) {
            findViewById(R.id.fragmentEnterprises_groupsTextView).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(list));
            HorizontalListView groupsListView = (HorizontalListView) findViewById(R.id.fragmentEnterprises_groupListView);
            // A new adapter replaces any earlier one, so a repeated response replaces the shown
            // groups instead of adding to them.
            GroupsListAdapter groupsAdapter = new GroupsListAdapter(getBaseContext(), list);
            groupsListView.setAdapter(groupsAdapter);
            groupsListView.setOnItemClickListener(this);
            // The tag tells onItemClick which list was clicked and which adapter type to cast to.
            groupsListView.setTag("groups");
        }
    }

    @Override
    public void showEvents(List<ActivitiesEntity> list) {
        if (list != null) {
            findViewById(R.id.fragmentEnterprises_eventsTextView).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(list));
            ListView listView = (ListView) findViewById(R.id.fragmentEnterprises_activitiesListView);
            ActivitiesListAdapter listAdapter = new ActivitiesListAdapter(getBaseContext(), list);
            // Only this screen calls setShowShare on its event rows; the tab pages do not.
            listAdapter.setShowShare(true);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            listView.setTag("events");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Detail screens opened from here always get myjoin as the page type.
        String pageText = GroupPresenter.TabType.myjoin.name();
        // String.valueOf turns a missing tag into "null", which matches no case, so such a click
        // is ignored.
        switch (String.valueOf(parent.getTag())) {
            case "groups":
                GroupsEntity group = ((GroupsListAdapter) parent.getAdapter()).getItem(position);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(group));
                startActivity(new Intent(this, DetailGroupsActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_GROUP_ENTITY.name(), group)
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), pageText));
                break;

            case "events":
                ActivitiesEntity eventEntity = ((ActivitiesListAdapter) parent.getAdapter()).getItem(position);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(eventEntity));
                startActivity(new Intent(this, DetailActivitiesActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name(), eventEntity)
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), pageText));
                break;
        }
    }
}
