/*
 * Adapts a list of GroupsEntity to list rows. It inflates adapter_groups_item once per new row and
 * reuses that row afterwards through a ViewHolder kept in the view's tag. Each bind sets the group
 * name and asks Picasso to load the icon, or to clear the image when there is none.
 */
package com.valterel.grouppage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valterel.R;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.StringUtils;

import java.util.List;

/**
 * Groups shown as icon and name, for the horizontal group strip.
 */
public class GroupsListAdapter extends BaseAdapter {

    /**
     * Held by reference; changes to the list show only after notifyDataSetChanged.
     */
    private List<GroupsEntity> listData;
    private Context mContext;

    private static class ViewHolder {
        ImageView iconImage;
        TextView nameText;
    }

    public GroupsListAdapter(Context context, List<GroupsEntity> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public GroupsEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. Otherwise its tag holds the
        // ViewHolder made here, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_groups_item, parent, false);
            holder = new ViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.adapterGroups_iconImageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.adapterGroups_nameTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupsEntity entity = getItem(position);
        holder.nameText.setText(entity.getName());
        // Picasso takes null as "no image" and clears the view; an empty path would throw.
        String icon = entity.getIcon();
        Picasso.with(mContext).load(StringUtils.isEmpty(icon) ? null : icon).into(holder.iconImage);
        return convertView;
    }
}
