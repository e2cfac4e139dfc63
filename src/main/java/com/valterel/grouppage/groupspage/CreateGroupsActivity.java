/*
 * Screen for creating a group. It collects a name, address, summary, sport type, a show-trainer
 * switch, a user or enterprise group type with optional company fields, and an icon picked from
 * the gallery. CreatePresenter wires the views and does the lookups; this activity receives the
 * picked image, builds a GroupsEntity and posts it through APIManager. Image files are kept in
 * fileList by request code, so the slot for code 0 holds the icon. On success the screen closes,
 * and on error the send button is enabled again for another try.
 */
package com.valterel.grouppage.groupspage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupsActivity extends BaseActivity implements CreatePresenter.CreateView,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {

    private CreatePresenter mCreatePresenter;
    /**
     * Created by the presenter the first time the sport selector is tapped, then kept so it can be
     * reused and dismissed on back press.
     */
    private PopupWindow popupWindow;
    /**
     * Indexed by image request code. Each slot holds the temp file for that image, or null if none
     * was picked.
     */
    private List<File> fileList = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_groups);

        setupBackButton();
        mCreatePresenter = new CreatePresenter(this);
        mCreatePresenter.initLayout(this);
        mCreatePresenter.initListener(this);
        mCreatePresenter.settingCompenyEdit(this, false);
        // Creates slot 0 so that fileList.set with request code 0 has an index to replace; set
        // throws for an index that does not exist yet.
        fileList.add(null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sport menu, and only leaves the screen when no menu is
        // showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks are ignored, leaving the previous icon and file in place.
        if (resultCode == Activity.RESULT_OK) {
            DebugLog.createLog(String.valueOf(requestCode));
            Bitmap bitmap = mCreatePresenter.uriToBitmap(this, data);
            File imageFile = PathUtils.writeBitmapToTempFile(this, bitmap);

            // Only request code 0 updates a preview. Any other code would still be stored in
            // fileList, but it must already have a slot there.
            switch (requestCode) {
                case 0:
                    ((ImageView) CreateGroupsActivity.this.findViewById(R.id.activityCreateGroups_iconImageView)).setImageBitmap(bitmap);
                    break;
            }
            fileList.set(requestCode, imageFile);
        }
    }


    public void onSendClicked(View v) {
        // A negative index means no sport has been chosen yet, because the presenter starts it at
        // -1.
        if (mCreatePresenter.getSkillIndex() < 0) {
            Toast.makeText(getBaseContext(), getString(R.string.please_select_sport_item), Toast.LENGTH_SHORT).show();
        } else {
            // Disabling the button blocks a second submission while the request is running. Only
            // the error callback turns it back on.
            CreateGroupsActivity.this.findViewById(R.id.activityCreateGroups_sendButton).setEnabled(false);
            GroupsEntity entity = generateRequestEntity(CreateGroupsActivity.this);
            entity.setFileList(fileList);
            entity.setUser_id(APIManager.getInstance().getUserid());
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(entity));

            // Built before the request and with the application context, so it can still be shown
            // in the success callback right before this activity finishes.
            final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.successfully_created_please_wait_for_the_approve), Toast.LENGTH_SHORT);
            APIManager.getInstance().postGroupCreate(entity, new APIManager.GenericCallback() {
                @Override
                public void success() {
                    DebugLog.createLog();
                    toast.show();
                    CreateGroupsActivity.this.finish();
                }

                @Override
                public void error(Exception error) {
                    CreateGroupsActivity.this.findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
                    DebugLog.createLog(error.getMessage());
                }
            });
        }
    }


    private GroupsEntity generateRequestEntity(CreateGroupsActivity activity) {
        CreatePresenter presenter = mCreatePresenter;
        GroupsEntity reqEntity = new GroupsEntity(false);
        Switch showTrainerSwitch = (Switch) activity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch);
        // Stored as the text "true" or "false" rather than as a boolean.
        reqEntity.setIs_show_profile(String.valueOf(showTrainerSwitch.isChecked()));
        reqEntity.setGroup_type(presenter.generateGroupType(this));
        reqEntity.setSkill_type(presenter.generateSkillType(this, mCreatePresenter.getSkillIndex()));
        reqEntity.setName(presenter.getEdit(activity, R.id.activityCreateGroups_nameInclude));
        reqEntity.setAddress(presenter.getEdit(activity, R.id.activityCreateGroups_addressInclude));
        reqEntity.setSummary(presenter.getEdit(activity, R.id.activityCreateGroups_summaryInclude));

        RadioButton enterprises = (RadioButton) activity.findViewById(R.id.activityCreateGroups_enterprisesRadioButton);
        // Company fields are filled only for enterprise groups. For user groups they stay unset on
        // the entity, even if text was typed into them earlier.
        if (enterprises.isChecked()) {
            reqEntity.setCompney_name(presenter.getEdit(activity, R.id.activityCreateGroups_compneyNameInclude));
            reqEntity.setCompney_url(presenter.getEdit(activity, R.id.activityCreateGroups_compneyUrlInclude));
            reqEntity.setCompney_phone(presenter.getEdit(activity, R.id.activityCreateGroups_compneyPhoneInclude));
            reqEntity.setCompney_email(presenter.getEdit(activity, R.id.activityCreateGroups_compneyEmailInclude));
        }


        return reqEntity;
    }

    @Override
    public void setPresenter(CreatePresenter presenter) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityCreateGroups_iconImageView:
                mCreatePresenter.selectMyImage(CreateGroupsActivity.this, 0);
                break;
            case R.id.activityCreateGroups_skillTypeLayout:
                popupWindow = mCreatePresenter.showMenuPopupWindow(CreateGroupsActivity.this, popupWindow, v);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activityCreateGroups_userRadioButton:
                // Switching back to a personal group resets the company inputs to empty text
                // before hiding them.
                mCreatePresenter.initCompeny(this);
                mCreatePresenter.settingCompenyEdit(CreateGroupsActivity.this, false);
                break;
            case R.id.activityCreateGroups_enterprisesRadioButton:
                mCreatePresenter.settingCompenyEdit(CreateGroupsActivity.this, true);
                Toast.makeText(getBaseContext(), getString(R.string.please_upload_company_logo), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
