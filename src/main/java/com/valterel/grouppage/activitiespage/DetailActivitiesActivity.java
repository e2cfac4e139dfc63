/*
 * Shows one event's details, refreshes them from the server, and lets the current user join it,
 * paying through Alipay first when the price is above zero. onCreate paints the screen from the
 * entity built by generateEventExtra. onStart, and each successful join, re-fetches the event; the
 * success listener stores the reply in the presenter and repaints. Every handler reads the
 * presenter's current entity. A join runs from onSendClicked either straight to onPaySuccess or
 * through Alipay's pay listener, then posts the join and, on success, fetches an invite code and
 * shares it through WXManager, which onCreate must set up first.
 */
package com.valterel.grouppage.activitiespage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.adapters.MembersListAdapter;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.managers.APIManager;
import com.valterel.managers.AlipayManager;
import com.valterel.managers.WXManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.MemberEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.valterel.views.HorizontalListView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks on member rows, and Alipay payment results through onPaySuccess and onPayError.
 */
public class DetailActivitiesActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AlipayManager.PayListener {

    /**
     * Holds the event currently shown. It is replaced by each successful detail reply, so layout,
     * members and send-button logic always read the latest server copy rather than the launch
     * extras.
     */
    private DetailPresenter mCreatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_groups);
        setupBackButton();
        // The first paint uses the entity returned by generateEventExtra before any server reply
        // exists; onStart's request later overwrites it with fresh data.
        mCreatePresenter = new DetailPresenter(null);
        ActivitiesEntity entity = mCreatePresenter.generateEventExtra(this);
        initLayout(this, entity);
        showMembers();
        initSendButton();

        // Sharing the invite code after a join goes through WXManager, so it is set up here, once
        // per activity, before any share can happen.
        WXManager.getInstance().initIWXAPI(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, for example after EditActivitiesActivity
        // finishes, so edits made there show up here without extra wiring.
        APIManager.getInstance().getEventDetail(mCreatePresenter.getEventEntity().get_id(),
                getEventDetailSuccessListener(this),
                getEventDetailErrorListener(this));
    }

    /**
     * The activity parameter is unused here; the toast uses the base context and the message is
     * logged only when Volley supplies one.
     */
    private Response.ErrorListener getEventDetailErrorListener(final DetailActivitiesActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    /**
     * A null reply is ignored and leaves the previous content on screen.
     */
    private Response.Listener getEventDetailSuccessListener(final DetailActivitiesActivity activity) {
        return new Response.Listener<ActivitiesEntity>() {
            @Override
            public void onResponse(ActivitiesEntity response) {
                if (response != null) {
                    DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));

                    // The entity is stored before repainting, because showMembers and
                    // initSendButton read it from the presenter rather than from this reply.
                    mCreatePresenter.setEventEntity(response);
                    initLayout(activity, response);
                    showMembers();
                    initSendButton();
                }
            }
        };
    }

    /**
     * Rebuilds the member strip from the presenter's entity. A new adapter is created on each
     * call, so repeated refreshes replace the whole list rather than append to it.
     */
    public void showMembers() {
        final List<MemberEntity> memberList;
        memberList = mCreatePresenter.getEventEntity().getMembers();
        HorizontalListView membersListView = (HorizontalListView) findViewById(R.id.activityDetailGroups_membersListView);

        // A null or empty member list hides the strip entirely instead of showing an empty row.
        if (memberList != null && memberList.size() > 0) {
            membersListView.setVisibility(View.VISIBLE);
            MembersListAdapter adapter = new MembersListAdapter(getBaseContext(), memberList);
            membersListView.setAdapter(adapter);
            membersListView.setOnItemClickListener(this);
        } else {
            membersListView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The page type comes from a string extra. Only the "me" tab inflates the menu holding the
        // edit item; other tabs get no items, although true is still returned.
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        switch (pageType) {
            case me:
                getMenuInflater().inflate(R.menu.group_detail_menu, menu);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Decides whether a join needs payment. Price "0" or "" skips Alipay and calls onPaySuccess
     * directly. Price "12.5" opens Alipay for 12.5, and the join is posted only after Alipay
     * reports success.
     */
    public void onSendClicked(View v) {
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));

        boolean nextStep = false;
        // On the "me" tab the click does nothing at all.
        if (pageType != GroupPresenter.TabType.me) {
            nextStep = true;
        }

        if (nextStep) {
            ActivitiesEntity oldEntity = mCreatePresenter.getEventEntity();
            boolean needPay = false;
            // Double.valueOf throws NumberFormatException for a price that is neither empty nor
            // numeric, so such a price ends this handler.
            if (!oldEntity.getPrice().isEmpty() && !(Double.valueOf(oldEntity.getPrice()) <= 0)) {
                needPay = true;
            }

            if (!needPay) {
                onPaySuccess();
            } else {
                // Without the Alipay app installed, only a toast appears and no join request is
                // sent.
                if (AlipayManager.getInstance().hasAlipay(this)) {
                    DebugLog.createLog(oldEntity.getPrice());
                    // The listener is registered before pay is started so that the result reaches
                    // onPaySuccess or onPayError on this activity.
                    AlipayManager.getInstance().setPayListener(this);
                    AlipayManager.getInstance().pay(this,
                            Double.valueOf(oldEntity.getPrice()),
                            getString(R.string.join_event) + " - " + oldEntity.getName(),
                            "Event ID:" + oldEntity.get_id() + ",Trainer ID: " + oldEntity.getUser_id());
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.pay_noapp),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * After a successful join, two independent requests follow. Their replies may arrive in either
     * order.
     */
    private Response.Listener createJoinEventSuccessListener(final DetailActivitiesActivity activity) {
        return new Response.Listener<ActivitiesEntity>() {
            @Override
            public void onResponse(final ActivitiesEntity response) {
                Toast.makeText(getBaseContext(), getString(R.string.successfully_join), Toast.LENGTH_SHORT).show();
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));

                // The detail is fetched again so that the member list and send button reflect the
                // new membership.
                APIManager.getInstance().getEventDetail(mCreatePresenter.getEventEntity().get_id(),
                        getEventDetailSuccessListener(activity),
                        getEventDetailErrorListener(activity));

                // The invite code is fetched after each successful join, and its success listener
                // opens the share.
                APIManager.getInstance().getInviteCode(getInviteCodeSuccessListener(activity), getInviteCodeErrorListener(activity));
            }
        };
    }

    /**
     * Only a toast is shown; the payment, if one was made, is not reversed here.
     */
    private Response.ErrorListener createJoinEventErrorListener(final DetailActivitiesActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), getString(R.string.failed_join), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener getInviteCodeSuccessListener(final DetailActivitiesActivity activity) {
        return new Response.Listener<InviteCodeEntity>() {
            @Override
            public void onResponse(InviteCodeEntity response) {
                // Shares the event name together with the returned code. It reads the presenter's
                // entity at reply time, which may already be the refreshed copy.
                WXManager.getInstance().shareText(mCreatePresenter.getEventEntity().getName(), response.getInvite_code(), WXManager.ShareType.share_event, null, DetailActivitiesActivity.this);
            }
        };
    }

    private Response.ErrorListener getInviteCodeErrorListener(final DetailActivitiesActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Invite-code errors produce no message and no share.
                if (error != null && error.getMessage() == null) {
                }
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = true;
        switch (item.getItemId()) {
            case R.id.groupDetailMenu_editItem:
                // Passes the current, possibly refreshed, entity plus the same page-type string,
                // so the edit screen opens with up-to-date fields.
                startActivity(new Intent(this, EditActivitiesActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name(), mCreatePresenter.getEventEntity())
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name())));
                break;

            default:
                // Items other than edit fall through to BaseActivity, whose result is returned
                // unchanged.
                isReturn = super.onOptionsItemSelected(item);
        }
        return isReturn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Member taps are only logged.
        DebugLog.createLog("member");
    }

    private void initSendButton() {
        // The generic send button from the shared layout is always hidden; this screen uses its
        // own event send button instead.
        findViewById(R.id.activityDetailGroups_sendButton).setVisibility(View.GONE);
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        boolean isSendButtonShow = false;
        // The join button appears only when all three hold: the tab is not "me", the logged-in
        // user id differs from the event's user_id, and hasMember(false) is false. For example,
        // the event owner viewing from another tab never sees it.
        if (pageType != GroupPresenter.TabType.me
                && !APIManager.getInstance().getUserid().equals(mCreatePresenter.getEventEntity().getUser_id())
                && !mCreatePresenter.hasMember(false)) {
            isSendButtonShow = true;
        }
        if (isSendButtonShow) {
            findViewById(R.id.activityDetailGroups_eventSendButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activityDetailGroups_eventSendButton).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the shared group-detail layout with event fields. A null entity leaves the screen
     * untouched, which matters on the first paint from launch extras.
     */
    private void initLayout(Activity activity, ActivitiesEntity entity) {
        if (entity != null) {
            DetailPresenter presenter = mCreatePresenter;
            activity.setTitle(entity.getName());

            if (entity.getIcon().contains("http://") || entity.getIcon().contains("https://")) {
                ImageView iconImageView = (ImageView) activity.findViewById(R.id.activityDetailGroups_iconImageView);
                // NO_CACHE skips Picasso's memory cache, so an icon re-uploaded under the same URL
                // is fetched again rather than served from memory.
                Picasso.with(activity).load(entity.getIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iconImageView);
            }

            // Each row is filled with an empty hint and the entity value, using the layout's
            // include id and a row icon.
            presenter.setEdit(activity, R.id.activityDetailGroups_nameInclude, R.drawable.activities_title, "", entity.getName());
            presenter.setEdit(activity, R.id.activityDetailGroups_skillInclude, R.drawable.activities_skill_type, "", entity.getSkill_type());
            presenter.setEdit(activity, R.id.activityDetailGroups_summaryInclude, R.drawable.activities_summary, "", entity.getSummary());
            if (entity.getStart_time() != null && entity.getEnd_time() != null) {
                // The server's UTC "yyyy-MM-ddTHH:mm:00.000Z" is shown as local "yyyy-MM-dd HH:mm".
                String start_time = DateUtils.serverToLocal(entity.getStart_time());
                String end_time = DateUtils.serverToLocal(entity.getEnd_time());
                presenter.setEdit(activity, R.id.activityDetailGroups_timeInclude, R.drawable.activities_time, "", start_time + " - " + end_time);
            }

            presenter.setEdit(activity, R.id.activityDetailGroups_addressInclude, R.drawable.activities_address, "", entity.getAddress());

            // The price row is shown only for prices above 0, and hidden again otherwise.
            if (!entity.getPrice().isEmpty() && Double.valueOf(entity.getPrice()) > 0) {
                activity.findViewById(R.id.activityDetailGroups_priceInclude).setVisibility(View.VISIBLE);
                presenter.setEdit(activity, R.id.activityDetailGroups_priceInclude, R.drawable.activities_price, "", entity.getPrice());
            } else {
                activity.findViewById(R.id.activityDetailGroups_priceInclude).setVisibility(View.GONE);
            }

            // Enum valueOf throws for a null or unknown group_type string, so the rest of the
            // layout would not be filled.
            GroupsEntity.GroupType groupType = GroupsEntity.GroupType.valueOf(entity.getGroup_type());

            // Company rows are filled only for enterprise events. For other types they keep
            // whatever the layout shows by default.
            if (groupType == GroupsEntity.GroupType.enterprises) {
                presenter.setEdit(activity, R.id.activityDetailGroups_compneyNameInclude, R.drawable.activities_compney_anme, "", entity.getCompney_name());
                presenter.setEdit(activity, R.id.activityDetailGroups_compneyUrlInclude, R.drawable.activities_compney_url, "", entity.getCompney_url());
                presenter.setEdit(activity, R.id.activityDetailGroups_compneyPhoneInclude, R.drawable.activities_compney_phone, "", entity.getCompney_phone());
                presenter.setEdit(activity, R.id.activityDetailGroups_compneyEmailInclude, R.drawable.activities_compney_email, "", entity.getCompney_email());
            }
            // This call passes no value, so the members row shows only its icon and label above
            // the member strip.
            presenter.setEdit(activity, R.id.activityDetailGroups_membersInclude, R.drawable.activities_members, getString(R.string.member));

            // The activities and tracks rows belong to the shared group layout and never apply to
            // an event.
            activity.findViewById(R.id.activityDetailGroups_activitiesInclude).setVisibility(View.GONE);
            activity.findViewById(R.id.activityDetailGroups_tracksInclude).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPaySuccess() {
        ActivitiesEntity oldEntity = mCreatePresenter.getEventEntity();
        boolean needPay = false;
        if (!oldEntity.getPrice().isEmpty() && Double.valueOf(oldEntity.getPrice()) > 0) {
            needPay = true;
        }
        if (needPay) {
            Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
        }

        // The join request carries only the event id and one member built from the logged-in
        // user's id, name and icon.
        ActivitiesEntity entity = new ActivitiesEntity(false);
        entity.setEvent_id(oldEntity.get_id());
        entity.setMembers(new ArrayList<MemberEntity>());
        MemberEntity member = new MemberEntity(false);
        member.setUser_id(APIManager.getInstance().getUserid());
        member.setUser_name(APIManager.getInstance().getUserName());
        member.setUser_icon(APIManager.getInstance().getUserIcon());
        entity.getMembers().add(member);
        // The join is posted whether or not payment was needed; its success listener triggers the
        // refresh and invite-code flow.
        APIManager.getInstance().postEventJoin(entity, createJoinEventSuccessListener(this), createJoinEventErrorListener(this));
    }

    @Override
    public void onPayError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
