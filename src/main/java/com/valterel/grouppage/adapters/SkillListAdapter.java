/*
 * Lists the skill names in platform one-line rows inside a PopupWindow. A tap hands the row index
 * to CreatePresenter, writes the name into the activity's skill TextView and dismisses the popup.
 * The activity must contain the view activityCreateGroups_skillTypeTextView for the tap to work.
 */
package com.valterel.grouppage.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.grouppage.groupspage.CreatePresenter;

/**
 * Rows of the skill popup on the create screens. Tapping one stores its index in the presenter,
 * shows its name in the skill row and closes the popup.
 */
public class SkillListAdapter extends BaseAdapter {

    private CreatePresenter mPresenter;
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private String[] mSkills;

    public SkillListAdapter(CreatePresenter presenter, Activity activity, PopupWindow popupWindow, String[] skills) {
        this.mPresenter = presenter;
        this.mActivity = activity;
        this.mPopupWindow = popupWindow;
        this.mSkills = skills;
    }

    @Override
    public int getCount() {
        return mSkills.length;
    }

    @Override
    public String getItem(int position) {
        return mSkills[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, which is why the row view is cast straight
        // to TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        // Set on every bind, not only on inflation, so a recycled row reports its current position
        // rather than the one it was made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.setSkillIndex(position);
                ((TextView) mActivity.findViewById(R.id.activityCreateGroups_skillTypeTextView)).setText(getItem(position));
                mPopupWindow.dismiss();
            }
        });
        return convertView;
    }
}
