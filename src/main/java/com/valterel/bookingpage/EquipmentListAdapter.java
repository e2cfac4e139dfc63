/*
 * Shows the equipment for one skill as rows of an icon and a name, taken from a skill list parsed
 * from stored JSON when the adapter is built. The constructor loads that list once. updateAdapter
 * then picks a skill by id, turns each icon file name into a drawable id, takes the skill's names
 * and asks the list view to redraw. getView reuses row views through a ViewHolder kept in each
 * row's tag. The row count follows the icon list, so the name list must be at least as long or
 * getView fails on the missing name.
 */
package com.valterel.bookingpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.models.SkillEntity;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class EquipmentListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Integer> mEquipmentIcons = new ArrayList<>();
    private List<String> mEquipmentNames = new ArrayList<>();
    private LayoutInflater inflater;
    private List<SkillEntity> mSkillList = new ArrayList<>();

    public EquipmentListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        initList();
    }

    private void initList() {
        String json = FitiDataUtils.getSkillsData(FitiDataUtils.UserType.SKILLS_LIST);
        // Parses the JSON through a TypeToken so the list keeps SkillEntity as its element type;
        // this list is only searched and never shown directly.
        mSkillList = APIManager.getInstance().getPlainGson().fromJson(json, new TypeToken<List<SkillEntity>>() {}.getType());
    }

    @Override
    public int getCount() {
        // The count follows the icon list, so it is zero until updateAdapter runs for the first
        // time.
        return mEquipmentIcons.size();
    }

    @Override
    public Integer getItem(int position) {
        return mEquipmentIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_equipment_list,null);
            initHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The icon goes in as a background resource id, as built in updateAdapter.
        holder.iconImage.setBackgroundResource(mEquipmentIcons.get(position));
        holder.nameText.setText(mEquipmentNames.get(position));

        return convertView;
    }

    private void initHolder(ViewHolder holder, View row) {
        holder.nameText = (TextView)row.findViewById(R.id.adapterEquipmentList_nameTextView);
        holder.iconImage = (ImageView)row.findViewById(R.id.adapterEquipmentList_iconImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Rebuilds the rows for the skill with this id. For example "bench.png" becomes "bench" before
     * the drawable lookup. An unknown id falls back to the new SkillEntity from findSkillFromId.
     */
    public void updateAdapter(String skillId) {
        SkillEntity skill = findSkillFromId(skillId);
        List<String> icons = skill.getEquipmentIcons();
        // The icon list is cleared and refilled in place, while the name list is replaced by the
        // skill's own list.
        mEquipmentIcons.clear();
        for (String iconName : icons) {
            int iconId = ImageHelper.drawableIdFromName(iconName.replace(".png", ""));
            mEquipmentIcons.add(iconId);
        }
        mEquipmentNames = skill.getEquipmentNames();
        // Without this call the list keeps its old count and rows.
        notifyDataSetChanged();
    }

    /**
     * A linear search where the first matching id wins; when nothing matches it returns a new
     * SkillEntity rather than null.
     */
    private SkillEntity findSkillFromId(String skillId) {
        for (SkillEntity entity : mSkillList) {
            if (entity.getId().equals(skillId)) {
                return entity;
            }
        }
        return new SkillEntity();
    }

    /**
     * Holds a row's views so findViewById runs only once for each inflated row.
     */
    static class ViewHolder{
        ImageView iconImage;
        TextView nameText;
    }
}
