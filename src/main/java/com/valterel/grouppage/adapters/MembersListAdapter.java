/*
 * Binds each MemberEntity of a list to a recycled row of adapter_members_item, showing the user
 * name and the user icon through Picasso. Row views are made once and cached, with their child
 * views, in a ViewHolder on the view's tag.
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
import com.valterel.models.MemberEntity;
import com.valterel.utils.StringUtils;

import java.util.List;

/**
 * Members of a group or event, each as avatar and name.
 */
public class MembersListAdapter extends BaseAdapter {

    private List<MemberEntity> listData;
    private Context mContext;

    /**
     * Caches the row's two child views so that rebinding a recycled row needs no findViewById.
     */
    private static class ViewHolder {
        ImageView iconImage;
        TextView nameText;
    }

    public MembersListAdapter(Context context, List<MemberEntity> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public MemberEntity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position as id: the same member gets another id when rows above it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_members_item, parent, false);
            holder = new ViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.adapterMembers_iconImageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.adapterMembers_nameTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberEntity member = getItem(position);
        holder.nameText.setText(member.getUser_name());
        // Picasso takes null as "no image" and clears the view; an empty path would throw.
        String icon = member.getUser_icon();
        // Picasso drops any earlier request for this ImageView when a new one starts, so a fast
        // scroll can't paint a previous member's avatar on a reused row.
        Picasso.with(mContext).load(StringUtils.isEmpty(icon) ? null : icon).into(holder.iconImage);
        return convertView;
    }
}
