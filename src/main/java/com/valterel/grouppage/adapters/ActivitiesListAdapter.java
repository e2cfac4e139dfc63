/*
 * Binds a list of ActivitiesEntity items to reusable row views for a list widget, showing an icon,
 * name, summary, an optional skill label and an optional share button. getView recycles rows
 * through a ViewHolder stored as the view's tag. Each init step then overwrites every field it
 * owns, so no value is left over from the row's previous item. The adapter is also the click
 * listener for every share button, and it finds the item through the position stored in that
 * button's tag.
 */
package com.valterel.grouppage.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.models.ActivitiesEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @description 一般事件列表
 */
public class ActivitiesListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Kept as passed in, so changes to the caller's list show up on the next getCount and getView.
     */
    private List<ActivitiesEntity> listData;
    private Context mContext;
    /**
     * Applies to all rows alike and is read during binding, so rows already on screen change only
     * when they are bound again.
     */
    private boolean isShowShare;

    private static class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView summaryText;
        ImageView shareButton;
        TextView skillText;
    }

    public ActivitiesListAdapter(Context context, List<ActivitiesEntity> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    public void setShowShare(boolean showShare) {
        this.isShowShare = showShare;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ActivitiesEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_activities_list, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ActivitiesEntity entity = getItem(position);
        initIcon(entity, holder, position);
        initName(entity, holder, position);
        initSummary(entity, holder, position);
        initSkill(entity, holder, position);
        initShare(entity, holder, position);
        return convertView;
    }

    private void initSkill(ActivitiesEntity entity, ViewHolder holder, int position) {
        holder.skillText.setText(entity.getSkill_type());
        // The label text is set even when hidden. Only a true matching flag makes it visible;
        // anything else collapses it with GONE so it takes no space.
        if (Boolean.valueOf(entity.getIsSkillMatching())) {
            holder.skillText.setVisibility(View.VISIBLE);
        } else {
            holder.skillText.setVisibility(View.GONE);
        }
    }

    private void initShare(ActivitiesEntity entity, ViewHolder holder, int position) {
        if (isShowShare) {
            holder.shareButton.setVisibility(View.VISIBLE);
            // The tag must be rewritten on every bind because a recycled button still carries the
            // position of its previous row. The value -1 marks a hidden button so that onClick
            // ignores it.
            holder.shareButton.setTag(position);
            holder.shareButton.setOnClickListener(this);
        } else {
            holder.shareButton.setVisibility(View.GONE);
            holder.shareButton.setTag(-1);
            holder.shareButton.setOnClickListener(null);
        }
    }

    private void initSummary(ActivitiesEntity entity, ViewHolder holder, int position) {
        holder.summaryText.setText(entity.getSummary());
    }

    private void initName(ActivitiesEntity entity, ViewHolder holder, int position) {
        holder.nameText.setText(entity.getName());
    }

    private void initIcon(ActivitiesEntity entity, ViewHolder holder, int position) {
        // Only values containing an http or https scheme are loaded as given. Any other value
        // loads a fixed placeholder address instead, so the recycled ImageView still gets a new
        // request in place of the old row's image. NO_CACHE skips the memory-cache lookup, so each
        // bind fetches the image again.
        if (entity.getIcon().contains("http://") || entity.getIcon().contains("https://")) {
            Picasso.with(mContext)
                    .load(entity.getIcon())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.iconImage);
        } else {
            Picasso.with(mContext)
                    .load("http://")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.iconImage);
        }
    }

    private void initView(ViewHolder holder, View convertView) {
        holder.iconImage = (ImageView) convertView.findViewById(R.id.adapterActivities_iconImageView);
        holder.nameText = (TextView) convertView.findViewById(R.id.adapterActivities_nameTextView);
        holder.summaryText = (TextView) convertView.findViewById(R.id.adapterActivities_summaryTextView);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.adapterActivities_shareImageButton);
        holder.skillText = (TextView) convertView.findViewById(R.id.adapterActivities_skillTextView);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the int position set in initShare. Negative values come from hidden
        // buttons and are skipped.
        int tag = (int) v.getTag();
        if (tag >= 0) {
            final ActivitiesEntity entity = getItem(tag);
            DebugLog.createLog(entity.getName() + ", " + tag);
        }
    }
}
