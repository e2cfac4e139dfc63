/*
 * Shows one group's detail screen: trainer profile, events, tracks (posts with likes, comments and
 * images), members, plus join and add-content buttons. DetailPresenter holds the current
 * GroupsEntity, and every show method reads from it. onCreate draws tracks and members from the
 * group the presenter builds from the intent, and onStart fetches fresh detail from APIManager.
 * The success listener stores the response in the presenter and redraws every section, including
 * the events and profile that only appear after a fetch. Liking, commenting and joining each post
 * a request, and each success starts a new detail fetch, so the screen always redraws from the
 * server's state. The page-type extra, where the "me" tab is special, decides the menu, the add
 * buttons and the send button.
 */
package com.valterel.grouppage.groupspage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.activitiespage.CreateActivitiesActivity;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.adapters.LargeImagePagerAdapter;
import com.valterel.grouppage.adapters.MembersListAdapter;
import com.valterel.managers.APIManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.CommentEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.models.LikeEntity;
import com.valterel.models.MemberEntity;
import com.valterel.models.TrackEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;
import com.valterel.views.HorizontalListView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's DetailView, the member list's item-click listener and the click
 * listener for the trainer profile and for views tagged with an AddType name, which onClick
 * dispatches.
 */
public class DetailGroupsActivity extends BaseActivity implements DetailPresenter.DetailView, AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Holds the group being shown; each successful detail fetch replaces its entity, so later
     * reads of getGroupEntity() see the newest data.
     */
    private DetailPresenter mDetailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_groups);
        setupBackButton();
        // The presenter must exist and be given the intent's group before any show method runs,
        // since each of them calls getGroupEntity(); the events list and trainer profile are not
        // drawn here and appear only after the detail response.
        mDetailPresenter = new DetailPresenter(this);
        mDetailPresenter.generateGroupExtra(this);
        mDetailPresenter.initGroupLayout(this);
        initAddButton();
        showTracksList();
        showMembers();
        initSendButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the edit,
        // create-track and create-event screens, so changes made there show up after the refetch.
        APIManager.getInstance().getGroupDetail(mDetailPresenter.getGroupEntity().get_id()
                , getGroupDetailSuccessListener(), getGroupDetailErrorListener(this));
    }

    private void initAddButton(){
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        // The add-event and add-track buttons appear on the "me" tab or when hasMember(true)
        // holds; this runs again after every detail response, so the check uses the latest group.
        if(pageType == GroupPresenter.TabType.me || mDetailPresenter.hasMember(true)){
            //add event button
            mDetailPresenter.showAdd(this, R.id.activityDetailGroups_activitiesInclude, DetailPresenter.AddType.event.name());
            //add Track button
            mDetailPresenter.showAdd(this, R.id.activityDetailGroups_tracksInclude, DetailPresenter.AddType.track.name());
        }
    }

    private void initSendButton(){
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        // Hidden when the current user id equals the group's user_id or hasMember(true) holds, and
        // hidden again below for the "me" tab; nothing in this class makes it visible again, so
        // once hidden it stays hidden for the life of the screen.
        if(APIManager.getInstance().getUserid().equals(mDetailPresenter.getGroupEntity().getUser_id()) || mDetailPresenter.hasMember(true)){
            findViewById(R.id.activityDetailGroups_sendButton).setVisibility(View.GONE);
        }
        switch (pageType){
            case me:
                findViewById(R.id.activityDetailGroups_sendButton).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Both profile views are hidden first, so a refresh where the flag turns false or the trainer
     * is null removes a profile shown earlier; they reappear only when both conditions hold.
     */
    private void showProfile(Activity activity, boolean isShowTrainerProfile, final TrainerEntity entity){
        activity.findViewById(R.id.activityDetailGroups_profileInclude).setVisibility(View.GONE);
        activity.findViewById(R.id.activityDetailGroups_profileLayout).setVisibility(View.GONE);
        if(entity != null && isShowTrainerProfile) {
            activity.findViewById(R.id.activityDetailGroups_profileLayout).setOnClickListener(this);
            activity.findViewById(R.id.activityDetailGroups_profileInclude).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.activityDetailGroups_profileLayout).setVisibility(View.VISIBLE);
            //trainer profile
            mDetailPresenter.setEdit(activity, R.id.activityDetailGroups_profileInclude, R.drawable.group_summary, getString(R.string.trainer_introduction));
            if(entity.getProfile().contains("http://")){
                final ImageView trainerHead = (ImageView)activity.findViewById(R.id.activityDetailGroups_trainerHeadImageView);
                Picasso.with(this).load(entity.getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(trainerHead);
            }
            final TextView trainerSummary = (TextView)activity.findViewById(R.id.activityDetailGroups_trainerSummaryTextView);
            trainerSummary.setText(entity.getBio());
        }
    }

    /**
     * Shows a generic "error" toast and logs the Volley message only when it is non-null, since a
     * VolleyError may carry no message.
     */
    private Response.ErrorListener getGroupDetailErrorListener(final DetailGroupsActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                if(error.getMessage()!=null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    /**
     * A null response is ignored and leaves the current screen as it is; otherwise setGroupEntity
     * must run first, because every redraw call after it reads the group from the presenter.
     */
    private Response.Listener getGroupDetailSuccessListener() {
        return new Response.Listener<GroupsEntity>() {
            @Override
            public void onResponse(GroupsEntity response) {
                if(response!=null){
                    DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));
                    mDetailPresenter.setGroupEntity(response);
                    mDetailPresenter.initGroupLayout(DetailGroupsActivity.this);
                    // is_show_profile is a string; Boolean.parseBoolean gives true only for "true"
                    // in any case, so null or any other value hides the profile.
                    showProfile(DetailGroupsActivity.this, Boolean.parseBoolean(response.getIs_show_profile()), response.getTrainer_profile());
                    showEventsList(response.getEvents());
                    showTracksList();
                    showMembers();
                    initSendButton();
                    initAddButton();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter
                .BundleType.STRING_PAGE_TYPE.name()));
        // Only the "me" tab gets the edit menu; returning true in every case still lets the system
        // show the menu, which is empty on other tabs.
        switch (pageType){
            case me:
                getMenuInflater().inflate(R.menu.group_detail_menu, menu);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.groupDetailMenu_editItem:
                // Passes the group as last fetched plus the same page type; onStart refetches when
                // this screen returns, so edits appear.
                startActivity(new Intent(this,EditGroupsActivity.class)
                        .putExtra(DetailPresenter.BundleType.SERIALIZABLE_GROUP_ENTITY
                                .name(), mDetailPresenter.getGroupEntity())
                        .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()
                                , getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name())));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null track list leaves the container untouched; otherwise it is emptied first so repeated
     * calls after each refresh don't stack duplicate rows. Each row's listeners capture that row's
     * entity and the group id.
     */
    private void showTracksList(){
        List<TrackEntity> list = mDetailPresenter.getGroupEntity().getTracks();
        if(list!=null){
            final String groupId = mDetailPresenter.getGroupEntity().get_id();
            final LinearLayout itemsContainer = (LinearLayout)findViewById(R.id.activityDetailGroups_tracksLayout);
            itemsContainer.removeAllViews();
            int size = list.size();
            for (int row = 0; row<size; row++){
                final int rowIndex = row;
                final TrackEntity entity = list.get(rowIndex);
                final LinearLayout rowLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.util_tracks_item, null);
                //user icon
                if(entity.getUser_icon().contains("http://")){
                    final CircleImageView userIcon = (CircleImageView)rowLayout.findViewById(R.id.utilTracksItem_userIconImageView);
                    Picasso.with(this).load(entity.getUser_icon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(userIcon);
                }
                //user name
                final TextView userName = (TextView)rowLayout.findViewById(R.id.utilTracksItem_userNameTextView);
                userName.setText(entity.getUser_name());
                rowLayout.setTag(rowIndex);
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)v.getTag();
                        // Opens the track detail with the captured TrackEntity as a serializable
                        // extra and the group id.
                        startActivity(new Intent(getBaseContext(), DetailTrackActivity.class)
                            .putExtra(DetailPresenter.BundleType.SERIALIZABLE_TRACK_ENTITY.name(), entity)
                            .putExtra(DetailPresenter.BundleType.STRING_GROUP_ID.name(), groupId));
                    }
                });
                //like count
                final TextView likeCount = (TextView)rowLayout.findViewById(R.id.utilTracksItem_likeCountTextView);
                // The count is shown only when the track has at least one like; with none, the
                // view keeps the visibility set in the layout.
                if(entity.getLikes().size()>0){
                    likeCount.setText(String.valueOf(entity.getLikes().size()));
                    likeCount.setVisibility(View.VISIBLE);
                }
                final View likeView = rowLayout.findViewById(R.id.utilTracksItem_likeImageView);
                likeView.setTag(rowIndex);
                likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)v.getTag();
                        List<LikeEntity> likes = entity.getLikes();
                        // The duplicate check uses the likes from the last fetch; a like that was
                        // just posted only counts once the refetch triggered by the like success
                        // listener has redrawn the rows.
                        if(hasLike(likes)){
                            Toast.makeText(getBaseContext()
                                    , getString(R.string.your_are_clicked)
                                    , Toast.LENGTH_SHORT).show();
                        } else {
                            // The request carries only group_id, track_id and one like with the
                            // current user id; postTrackAdd also carries comments, as
                            // showCommentDialog does.
                            TrackEntity likeRequest = new TrackEntity(false);
                            likeRequest.setGroup_id(groupId);
                            likeRequest.setTrack_id(entity.get_id());
                            likeRequest.setLikes(new ArrayList<LikeEntity>());
                            LikeEntity like = new LikeEntity(false);
                            like.setUser_id(APIManager.getInstance().getUserid());
                            likeRequest.getLikes().add(like);
                            APIManager.getInstance().postTrackAdd(likeRequest, createLikeSuccessListener()
                                    , createGroupErrorListener(DetailGroupsActivity.this));
                        }
                    }
                });
                //comment
                View commentView = rowLayout.findViewById(R.id.utilTracksItem_commentImageView);
                commentView.setTag(rowIndex);
                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)v.getTag();
                        // Opens the comment dialog for this track; the comment is bound to the
                        // track's own id and the group id.
                        showCommentDialog(entity.get_id(), groupId);
                    }
                });
                //track text
                TextView trackTextView = (TextView)rowLayout.findViewById(R.id.utilTracksItem_trackTextView);
                trackTextView.setText(entity.getText());
                //track images
                final LinearLayout imageLayout = (LinearLayout)rowLayout.findViewById(R.id.utilTracksItem_imageLayout);

                // A track with no images hides the image strip. Otherwise each image shares one
                // LayoutParams with weight 1, so, for example, three images each take a third of
                // the width left after their 5 px side margins.
                if(entity.getImages().size()==0){
                    imageLayout.setVisibility(View.GONE);
                    itemsContainer.addView(rowLayout);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    params.setMargins(5,0,5,0);
                    final List<String> images = entity.getImages();
                    for (int i=0;i<images.size();i++){
                        final int index = i;
                        String url = images.get(i);
                        if(url.contains("http://")){
                            ImageView image = new ImageView(this);
                            Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            image.setLayoutParams(params);
                            image.setAdjustViewBounds(true);
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLargeImageDialog(index, images);
                                }
                            });

                            imageLayout.addView(image);
                        }
                    }
                    itemsContainer.addView(rowLayout);
                }


            }
        }
    }

    /**
     * Scans the likes for the current user id; an empty list gives false.
     */
    private boolean hasLike(List<LikeEntity> likes){
        for (LikeEntity like: likes) {
            if(like.getUser_id().equals(APIManager.getInstance().getUserid())){
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the returned track and refetches the whole group, so like counts and later duplicate
     * checks come from the server.
     */
    private Response.Listener createLikeSuccessListener() {
        return new Response.Listener<TrackEntity>() {
            @Override
            public void onResponse(TrackEntity response) {
                Toast.makeText(getBaseContext(), getString(R.string.successfully_like), Toast.LENGTH_SHORT).show();
                APIManager.getInstance().getGroupDetail(mDetailPresenter.getGroupEntity().get_id()
                        , getGroupDetailSuccessListener(), getGroupDetailErrorListener(DetailGroupsActivity.this));
            }
        };
    }

    /**
     * Tapping outside cancels without posting. The text is read when confirm is pressed and sent
     * as typed, with the user's id, name and icon from APIManager.
     */
    private void showCommentDialog(final String trackId, final String groupId){
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.write_comment));
        dialog.setContentView(R.layout.custom_comment_util);
        dialog.findViewById(R.id.customDialogCommentUtil_confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText commentEditText = (EditText)dialog.findViewById(R.id.customDialogCommentUtil_commentEditText);
                TrackEntity entity = new TrackEntity(false);
                entity.setGroup_id(groupId);
                entity.setTrack_id(trackId);
                entity.setComments(new ArrayList<CommentEntity>());
                CommentEntity comment = new CommentEntity(false);
                comment.setComment(commentEditText.getText().toString());
                comment.setUser_id(APIManager.getInstance().getUserid());
                comment.setUser_name(APIManager.getInstance().getUserName());
                comment.setUser_icon(APIManager.getInstance().getUserIcon());
                entity.getComments().add(comment);
                APIManager.getInstance().postTrackAdd(entity, createCommentSuccessListener()
                        , createGroupErrorListener(DetailGroupsActivity.this));
                // The dialog closes as soon as the request is queued, without waiting for the
                // result; success refetches the group and failure only shows a toast.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * As with likes, the returned track is ignored and the full group detail is fetched to redraw
     * the new comment.
     */
    private Response.Listener createCommentSuccessListener() {
        return new Response.Listener<TrackEntity>() {
            @Override
            public void onResponse(TrackEntity response) {
                Toast.makeText(getBaseContext(), getString(R.string.successfully_post), Toast.LENGTH_SHORT).show();
                APIManager.getInstance().getGroupDetail(mDetailPresenter.getGroupEntity().get_id()
                        , getGroupDetailSuccessListener(), getGroupDetailErrorListener(DetailGroupsActivity.this));
            }
        };
    }

    /**
     * The pager gets the whole URL list and starts at the tapped position; with no title bar the
     * images fill the dialog.
     */
    private void showLargeImageDialog(int index, List<String> images){
        Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_large_image);
        ViewPager viewPager = (ViewPager)dialog.findViewById(R.id.customDialogLargeImage_mainViewPager);
        LargeImagePagerAdapter adapter = new LargeImagePagerAdapter(images, getBaseContext());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        dialog.show();
    }

    /**
     * Public with a View parameter so a layout onClick attribute can call it. It does nothing on
     * the "me" tab; elsewhere it posts a join request holding the group id and one member built
     * from the current user.
     */
    public void onSendClicked(View v){
        GroupPresenter.TabType pageType = GroupPresenter.TabType.getTabType(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name()));
        if(pageType!=GroupPresenter.TabType.me){
            final GroupsEntity entity = new GroupsEntity(false);
            entity.setGroup_id(mDetailPresenter.getGroupEntity().get_id());
            entity.setMembers(new ArrayList<MemberEntity>());
            MemberEntity member = new MemberEntity(false);
            member.setUser_id(APIManager.getInstance().getUserid());
            member.setUser_name(APIManager.getInstance().getUserName());
            member.setUser_icon(APIManager.getInstance().getUserIcon());
            entity.getMembers().add(member);
            APIManager.getInstance().postGroupJoin(entity, createJoinGroupSuccessListener(this),createGroupErrorListener(this));
        }
    }

    /**
     * Shared by the like, comment and join requests: logs and shows the generic "error" toast,
     * without the error's details.
     */
    private Response.ErrorListener createGroupErrorListener(final DetailGroupsActivity activity){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog();
                Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * After joining, the refetch runs initSendButton and initAddButton again with the new member
     * list, which is how the send button can hide and the add buttons appear.
     */
    private Response.Listener createJoinGroupSuccessListener(final DetailGroupsActivity activity){
        return new Response.Listener<GroupsEntity>(){
            @Override
            public void onResponse(GroupsEntity response) {
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));
                Toast.makeText(getBaseContext(), getString(R.string.successfully_join), Toast.LENGTH_SHORT).show();
                APIManager.getInstance().getGroupDetail(mDetailPresenter.getGroupEntity().get_id()
                , getGroupDetailSuccessListener(), getGroupDetailErrorListener(activity));
            }
        };
    }

    /**
     * A new adapter is built on each call from the latest member list; an empty or null list hides
     * the strip.
     */
    public void showMembers(){
        List<MemberEntity> list = mDetailPresenter.getGroupEntity().getMembers();
        final HorizontalListView memberListView = (HorizontalListView)findViewById(R.id.activityDetailGroups_membersListView);
        if(list!=null&&list.size()>0){
            memberListView.setVisibility(View.VISIBLE);
            MembersListAdapter adapter = new MembersListAdapter(getBaseContext(), list);
            memberListView.setAdapter(adapter);
            memberListView.setOnItemClickListener(this);
        } else {
            memberListView.setVisibility(View.GONE);
        }
    }

    /**
     * Fed only from the detail response, so events never show before the first fetch; a null list
     * leaves earlier rows in place. The page type is captured so the event screen gets the same
     * tab.
     */
    private void showEventsList(final List<ActivitiesEntity> list){
        if(list!=null){
            final String pageText = getIntent().getStringExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name());
            final LinearLayout itemsContainer = (LinearLayout)findViewById(R.id.activityDetailGroups_activitiesLayout);
            itemsContainer.removeAllViews();
            int size = list.size();
            for (int row = 0; row<size; row++){
                final int rowIndex = row;
                ActivitiesEntity entity = list.get(rowIndex);
                final LinearLayout rowLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.util_activities_item, null);
                rowLayout.setTag(rowIndex);
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)v.getTag();
                        // The clicked row's tag indexes back into the list to pick the event
                        // passed on.
                        startActivity(new Intent(getBaseContext(), DetailActivitiesActivity.class)
                                .putExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name()
                                        , (Serializable) list.get(index))
                                .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), pageText));
                    }
                });
                //event name
                TextView title = (TextView)rowLayout.findViewById(R.id.utilActivitiesItem_nameTextView);
                title.setText(entity.getName());
                //event icon
                if(entity.getIcon().contains("http://") || entity.getIcon().contains("https://")){
                    final ImageView image = (ImageView)rowLayout.findViewById(R.id.utilActivitiesItem_mainImageView);
                    Picasso.with(this).load(entity.getIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
                }
                itemsContainer.addView(rowLayout);
            }
        }
    }

    /**
     * Left empty; the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(DetailPresenter presenter) {
    }

    /**
     * Member taps are only logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.createLog("member");
    }

    @Override
    public void onClick(View v) {
        // A tap on the profile layout opens the trainer screen with the trainer profile from the
        // latest group.
        switch (v.getId()){
            case R.id.activityDetailGroups_profileLayout:
                startActivity(new Intent(this, TrainerDetailActivity.class)
                    .putExtra(DetailPresenter.BundleType.SERIALIZABLE_TRAINER_ENTITY.name()
                        , mDetailPresenter.getGroupEntity().getTrainer_profile()));
                break;
            default:
                break;
        }
        // Any clicked view with a tag has its tag mapped through getAddType: a track tag opens
        // CreateTrackActivity and an event tag opens CreateActivitiesActivity, each given the
        // group id.
        if(v.getTag()!=null){
            switch (DetailPresenter.AddType.getAddType(String.valueOf(v.getTag()))){
                case track:
                    DebugLog.createLog(mDetailPresenter.getGroupEntity().get_id());
                    startActivity(new Intent(this, CreateTrackActivity.class)
                            .putExtra(DetailPresenter.BundleType.STRING_GROUP_ID.name(), mDetailPresenter.getGroupEntity().get_id()));
                    break;
                case event:
                    startActivity(new Intent(this, CreateActivitiesActivity.class)
                            .putExtra(DetailPresenter.BundleType.STRING_GROUP_ID.name(), mDetailPresenter.getGroupEntity().get_id()));
                    break;
                default:
                    break;
            }
        }
    }
}
