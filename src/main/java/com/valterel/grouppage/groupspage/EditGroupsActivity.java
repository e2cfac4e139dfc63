/*
 * Edits an existing group by reusing the create-group screen. onCreate reads the group from the
 * launching intent into mEntity, and initLayout fills the name, address, summary, company and
 * profile-switch fields while hiding the group type and skill type controls. Tapping the icon
 * opens an image chooser; the picked image is previewed and uploaded at once against the group's
 * id. The send button builds a request entity from the form, copies in the id from the intent, and
 * sends a patch; the success and error listeners re-enable the button, and the screen closes only
 * on a non-null response.
 */
package com.valterel.grouppage.groupspage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;

public class EditGroupsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by initLayout for filling rows; generateRequestEntity makes its own instance.
     */
    private CreatePresenter mCreatePresenter;
    /**
     * The group passed in by the intent, or a blank GroupsEntity when none was given; its id is
     * used for icon uploads.
     */
    private GroupsEntity mEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_groups);
        setupBackButton();
        mCreatePresenter = new CreatePresenter(null);
        mEntity = new DetailPresenter(null).generateGroupExtra(this);
        initLayout(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with returned data goes on to decode and upload.
        if (resultCode == RESULT_OK) {
            DebugLog.createLog(String.valueOf(requestCode));
            if (data != null) {
                Uri selectedImageUri = data.getData();
                Bitmap bitmap = null;
                try {
                    // 200 is passed to decodeUri unchanged; if the file is not found the trace is
                    // printed and bitmap stays null.
                    bitmap = PathUtils.decodeUri(this, selectedImageUri, 200);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                File imageFile = PathUtils.writeBitmapToTempFile(this, bitmap);
                // Request code 0 is the one selectMyImage uses for the group icon, and only it
                // updates the preview.
                switch (requestCode) {
                    case 0:
                        ((ImageView) findViewById(R.id.activityCreateGroups_iconImageView)).setImageBitmap(bitmap);
                        break;
                }
                // The upload runs for any request code that reached here, and its listener is
                // null, so nothing reacts to its result.
                APIManager.getInstance().postUploadGroupIcon(mEntity.get_id(), imageFile, null);
            }
        }
    }

    public void onSendClicked(View view) {
        // Disabled until one of the listeners below re-enables it, which keeps a second tap from
        // sending a second patch.
        findViewById(R.id.activityCreateGroups_sendButton).setEnabled(false);
        final GroupsEntity requestEntity = generateRequestEntity(this);
        GroupsEntity intentEntity = new DetailPresenter(null).generateGroupExtra(this);
        // The id is read again from the intent because generateRequestEntity starts from a blank
        // entity.
        requestEntity.set_id(intentEntity.get_id());
        DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(requestEntity));
        APIManager.getInstance().patchGroupUpdate(requestEntity, patchGroupUpdateSuccessListener(this), patchGroupUpdateErrorListener(this));
    }

    private Response.ErrorListener patchGroupUpdateErrorListener(EditGroupsActivity editGroupsActivity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables the button so the user can retry after a failure.
                findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
                Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                // Volley errors can have no message, so logging is skipped then.
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    private Response.Listener patchGroupUpdateSuccessListener(EditGroupsActivity editGroupsActivity) {
        return new Response.Listener<GroupsEntity>() {

            @Override
            public void onResponse(GroupsEntity response) {
                findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));
                // A null body is treated as a failure and the screen stays open; otherwise it
                // confirms and closes.
                if (null == response) {
                    Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    private GroupsEntity generateRequestEntity(EditGroupsActivity editGroupsActivity) {
        CreatePresenter createPresenter = new CreatePresenter(null);
        GroupsEntity requestEntity = new GroupsEntity(false);
        final Switch isShowTrainerSwitch = (Switch) editGroupsActivity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch);
        // Stored as the text "true" or "false", the form initLayout parses back.
        requestEntity.setIs_show_profile(String.valueOf(isShowTrainerSwitch.isChecked()));
        requestEntity.setName(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_nameInclude));
        requestEntity.setAddress(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_addressInclude));
        requestEntity.setSummary(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_summaryInclude));
        GroupsEntity intentEntity = new DetailPresenter(null).generateGroupExtra(editGroupsActivity);
        // Company fields are only read for enterprise groups, so other group types send them
        // unset.
        if (intentEntity != null) {
            if (GroupsEntity.GroupType.getGroupType(intentEntity.getGroup_type()) == GroupsEntity.GroupType.enterprises) {
                requestEntity.setCompney_name(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_compneyNameInclude));
                requestEntity.setCompney_url(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_compneyUrlInclude));
                requestEntity.setCompney_phone(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_compneyPhoneInclude));
                requestEntity.setCompney_email(createPresenter.getEdit(editGroupsActivity, R.id.activityCreateGroups_compneyEmailInclude));
            }
        }
        return requestEntity;
    }

    private void initLayout(EditGroupsActivity editGroupsActivity) {
        CreatePresenter createPresenter = mCreatePresenter;
        GroupsEntity intentEntity = mEntity;
        if (intentEntity != null) {
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(intentEntity));
            setTitle(intentEntity.getName());
            ImageView iconImageView = (ImageView) editGroupsActivity.findViewById(R.id.activityCreateGroups_iconImageView);
            iconImageView.setOnClickListener(editGroupsActivity);
            if (intentEntity.getIcon().contains("http://")) {
                Picasso.with(editGroupsActivity).load(intentEntity.getIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iconImageView);
            }
            // Trainees never see the show-profile switch, though its state is still read when
            // sending.
            if (createPresenter.isTrainee()) {
                editGroupsActivity.findViewById(R.id.activityCreateGroups_isShowTrainerLayout).setVisibility(View.GONE);
            }
            final Switch isShowTrainerSwitch = (Switch) editGroupsActivity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch);
            // parseBoolean gives true only for "true", ignoring case; null or any other text gives
            // false.
            boolean is_show_profile = Boolean.parseBoolean(intentEntity.getIs_show_profile());
            DebugLog.createLog(intentEntity.getIs_show_profile());
            DebugLog.createLog(" " + is_show_profile);
            isShowTrainerSwitch.setChecked(is_show_profile);
            // Group type and skill type are hidden here because the request built on send carries
            // neither.
            editGroupsActivity.findViewById(R.id.activityCreateGroups_groupTypeRadioGroup).setVisibility(View.GONE);
            createPresenter.setEdit(editGroupsActivity, R.id.activityCreateGroups_nameInclude, R.drawable.group_title, getString(R.string.please_enter_group_name), intentEntity.getName());
            createPresenter.setEdit(editGroupsActivity, R.id.activityCreateGroups_addressInclude, R.drawable.group_address, getString(R.string.please_enter_address), intentEntity.getAddress());
            createPresenter.setEdit(editGroupsActivity, R.id.activityCreateGroups_summaryInclude, R.drawable.group_summary, getString(R.string.please_enter_summary), intentEntity.getSummary());
            editGroupsActivity.findViewById(R.id.activityCreateGroups_skillTypeLayout).setVisibility(View.GONE);
            // The type is handed to each company row so setCompanyEdit can decide on it.
            GroupsEntity.GroupType type = GroupsEntity.GroupType.getGroupType(intentEntity.getGroup_type());
            createPresenter.setCompanyEdit(editGroupsActivity, R.id.activityCreateGroups_compneyNameInclude, R.drawable.group_compney_anme, getString(R.string.company_name), intentEntity.getCompney_name(), type);
            createPresenter.setCompanyEdit(editGroupsActivity, R.id.activityCreateGroups_compneyUrlInclude, R.drawable.group_compney_url, getString(R.string.company_web), intentEntity.getCompney_url(), type);
            createPresenter.setCompanyEdit(editGroupsActivity, R.id.activityCreateGroups_compneyPhoneInclude, R.drawable.group_compney_phone, getString(R.string.company_phone), intentEntity.getCompney_phone(), type);
            createPresenter.setCompanyEdit(editGroupsActivity, R.id.activityCreateGroups_compneyEmailInclude, R.drawable.group_compney_email, getString(R.string.company_email), intentEntity.getCompney_email(), type);
            ((Button) editGroupsActivity.findViewById(R.id.activityCreateGroups_sendButton)).setText(editGroupsActivity.getString(R.string.edit_finish));
        }
    }

    /**
     * Opens a chooser for any image type; the request code comes back in onActivityResult.
     */
    private void selectMyImage(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ""), requestCode);
    }

    @Override
    public void onClick(View view) {
        // Only the icon view has this activity as its click listener here.
        switch (view.getId()) {
            case R.id.activityCreateGroups_iconImageView:
                selectMyImage(0);
                break;
        }
    }
}
