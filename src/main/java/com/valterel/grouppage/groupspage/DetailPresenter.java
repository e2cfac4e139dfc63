/*
 * Shows a group's or event's detail page as read-only form rows and answers whether the current
 * user is a member. A screen creates the presenter, loads the group or event from the launching
 * intent with generateGroupExtra or generateEventExtra, and then calls initGroupLayout to fill the
 * rows. The setEdit helpers also serve screens that pass a null view and only want row formatting.
 * The stored group and event entities are shared by the layout code and by hasMember.
 */
package com.valterel.grouppage.groupspage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valterel.R;
import com.valterel.bases.BaseView;
import com.valterel.managers.APIManager;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.models.MemberEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailPresenter {

    /**
     * May be null; the constructor then skips setPresenter, which lets other activities borrow the
     * helper methods alone.
     */
    private DetailView mDetailView;
    /**
     * Filled only by setGroupEntity, which generateGroupExtra calls when the intent carries a
     * group; stays null otherwise.
     */
    private GroupsEntity mGroupEntity;
    private ActivitiesEntity mEventEntity;

    public interface DetailView extends BaseView<DetailPresenter> {
    }

    /**
     * Each constant's name() is the intent extra key, so renaming a constant changes the key that
     * the sending and receiving screens must agree on.
     */
    public enum BundleType {
        SERIALIZABLE_GROUP_ENTITY,
        SERIALIZABLE_EVENT_ENTITY,
        SERIALIZABLE_TRACK_ENTITY,
        SERIALIZABLE_TRAINER_ENTITY,
        STRING_GROUP_ID,
        STRING_PAGE_TYPE,
        NONE;
        /**
         * Upper-cases before lookup, so "string_group_id" gives STRING_GROUP_ID; an unknown name
         * makes valueOf throw IllegalArgumentException.
         */
        public static BundleType getBundleType(String bundleType) {
            return BundleType.valueOf(bundleType.toUpperCase());
        }
    }

    public enum AddType {
        event, track;
        /**
         * The constants are lower case, so input is lower-cased first: "EVENT" gives event.
         */
        public static AddType getAddType(String type) {
            return AddType.valueOf(type.toLowerCase());
        }
    }

    public DetailPresenter(DetailView detailView) {
        mDetailView = detailView;
        if (mDetailView != null) {
            mDetailView.setPresenter(this);
        }
    }

    public GroupsEntity getGroupEntity() {
        return mGroupEntity;
    }

    public void setGroupEntity(GroupsEntity mGroupEntity) {
        this.mGroupEntity = mGroupEntity;
    }

    public ActivitiesEntity getEventEntity() {
        return mEventEntity;
    }

    public void setEventEntity(ActivitiesEntity mEventEntity) {
        this.mEventEntity = mEventEntity;
    }

    /**
     * Does nothing unless a group was stored first, so generateGroupExtra must run before this for
     * the rows to appear.
     */
    public void initGroupLayout(DetailGroupsActivity activity) {
        final GroupsEntity entity = getGroupEntity();
        if (entity != null) {
            activity.setTitle(entity.getName());
            if (entity.getIcon().contains("http://")) {
                ImageView iconImageView = (ImageView) activity.findViewById(R.id.activityDetailGroups_iconImageView);
                Picasso.with(activity).load(entity.getIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iconImageView);
            }
            // The hint is empty because the row always carries the entity's text.
            setEdit(activity, R.id.activityDetailGroups_nameInclude, R.drawable.group_title, "", entity.getName());
            setEdit(activity, R.id.activityDetailGroups_skillInclude, R.drawable.group_skill_type, "", entity.getSkill_type());
            setEdit(activity, R.id.activityDetailGroups_summaryInclude, R.drawable.group_summary, "", entity.getSummary());
            // valueOf needs group_type to match a constant name exactly; only enterprise groups
            // get the four company rows made visible.
            if (GroupsEntity.GroupType.valueOf(entity.getGroup_type()) == GroupsEntity.GroupType.enterprises) {
                setEdit(activity, R.id.activityDetailGroups_compneyNameInclude, R.drawable.group_compney_anme, "", entity.getCompney_name());
                setEdit(activity, R.id.activityDetailGroups_compneyUrlInclude, R.drawable.group_compney_url, "", entity.getCompney_url());
                setEdit(activity, R.id.activityDetailGroups_compneyPhoneInclude, R.drawable.group_compney_phone, "", entity.getCompney_phone());
                setEdit(activity, R.id.activityDetailGroups_compneyEmailInclude, R.drawable.group_compney_email, "", entity.getCompney_email());
            }
            // These three rows get just a label as hint and no text.
            setEdit(activity, R.id.activityDetailGroups_membersInclude, R.drawable.group_members, activity.getString(R.string.member));
            setEdit(activity, R.id.activityDetailGroups_activitiesInclude, R.drawable.group_activities, activity.getString(R.string.event));
            setEdit(activity, R.id.activityDetailGroups_tracksInclude, R.drawable.group_track, activity.getString(R.string.track));
        }
    }

    public GroupsEntity generateGroupExtra(Activity activity) {
        GroupsEntity intentEntity;
        Intent intent = activity.getIntent();
        // The extra is read with the key SERIALIZABLE_GROUP_ENTITY, the constant's name.
        if (null != intent && null != intent.getSerializableExtra(BundleType.SERIALIZABLE_GROUP_ENTITY.name())) {
            intentEntity = (GroupsEntity) intent.getSerializableExtra(BundleType.SERIALIZABLE_GROUP_ENTITY.name());
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(intentEntity));
            setGroupEntity(intentEntity);
        } else {
            // This fallback is returned but not stored, so getGroupEntity keeps its earlier value,
            // null on a new presenter.
            intentEntity = new GroupsEntity(false);
        }
        return intentEntity;
    }

    public ActivitiesEntity generateEventExtra(Activity activity) {
        ActivitiesEntity intentEntity;
        Intent intent = activity.getIntent();
        if (null != intent && null != intent.getSerializableExtra(BundleType.SERIALIZABLE_EVENT_ENTITY.name())) {
            intentEntity = (ActivitiesEntity) intent.getSerializableExtra(BundleType.SERIALIZABLE_EVENT_ENTITY.name());
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(intentEntity));
            setEventEntity(intentEntity);
        } else {
            // As with groups, the blank fallback is not stored as the event entity.
            intentEntity = new ActivitiesEntity(false);
        }
        return intentEntity;
    }

    public void showAdd(DetailGroupsActivity activity, int linearLayoutId, String buttonTag) {
        // The row include holds its own add image; the tag set on it reaches the activity's
        // onClick along with the view.
        View view = activity.findViewById(linearLayoutId).findViewById(R.id.includeEditUtil_addImageView);
        view.setVisibility(View.VISIBLE);
        view.setTag(buttonTag);
        view.setOnClickListener(activity);
    }

    /**
     * Makes the row visible, sets its icon and hint, and turns off focus in touch mode so the
     * field shows text without opening for typing.
     */
    public EditText setEdit(Activity activity, int linearLayoutId, int drawableId, String hint) {
        View view = activity.findViewById(linearLayoutId);
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.includeEditUtil_iconImageView).setBackgroundResource(drawableId);
        EditText editText = ((EditText) view.findViewById(R.id.includeEditUtil_inputEditText));
        editText.setHint(hint);
        editText.setFocusableInTouchMode(false);
        return editText;
    }

    public EditText setEdit(Activity activity, int linearLayoutId, int drawableId, String hint, String text) {
        // Builds the row through the hint-only overload and then sets the text.
        EditText editText = setEdit(activity, linearLayoutId, drawableId, hint);
        editText.setText(text);
        return editText;
    }

    /**
     * isGroup true checks the group, false checks the event. That entity must already be set or
     * this throws. A null member list gives false.
     */
    public boolean hasMember(boolean isGroup) {
        boolean has = false;
        List<MemberEntity> memberEntityList;
        if (isGroup) {
            memberEntityList = getGroupEntity().getMembers();
        } else {
            memberEntityList = getEventEntity().getMembers();
        }
        if (null != memberEntityList) {
            for (MemberEntity memberEntity : memberEntityList) {
                // The current user's id is compared with each member's user_id, and the loop stops
                // at the first match.
                if (APIManager.getInstance().getUserid().equals(memberEntity.getUser_id())) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

}
