/*
 * Runs a form screen for creating a group event and posts the filled-in entity through APIManager.
 * onCreate builds the input fields through CreatePresenter, adds one empty image slot and builds
 * two date-time dialogs. Views are told apart by tag strings: the start and end fields open their
 * dialogs, and each dialog's confirm button writes its picked value back into the field. The icon
 * image is picked through the presenter, and onActivityResult stores the resulting temp file in
 * fileList. onSendClicked validates the form, builds an ActivitiesEntity with
 * generateRequestEntity and finishes the screen once the post succeeds.
 */
package com.valterel.grouppage.activitiespage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.groupspage.CreatePresenter;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.ActivitiesEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateActivitiesActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

    /**
     * Holds one file slot per image request code, indexed by that code. onCreate adds a single
     * null slot, so only request code 0 has a place, and the slot stays null until an icon is
     * picked.
     */
    private List<File> fileList = new ArrayList<>();

    private CreatePresenter mCreatePresenter;

    /**
     * Skill-type menu. It is passed to showMenuPopupWindow and reassigned from its result, and
     * onBackPressed closes it before leaving the screen.
     */
    private PopupWindow popupWindow;

    /**
     * Date-time picker for the start field; its confirm button is tagged "startConfirm".
     */
    private Dialog startDialog;

    private Dialog endDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_events);
        setupBackButton();
        // The presenter must exist before initLayout, because initLayout and every later field
        // read go through it.
        mCreatePresenter = new CreatePresenter(null);
        initLayout(this);
        mCreatePresenter.settingCompenyEdit(this,false);
        // Reserves index 0 so that fileList.set(0, file) in onActivityResult has a slot to
        // overwrite.
        fileList.add(null);
        // Both fields are still null here, so createDialog builds a new dialog each time.
        startDialog = createDialog(startDialog,"startConfirm");
        endDialog = createDialog(endDialog,"endConfirm");
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open skill menu; a second press leaves the screen.
        if(popupWindow!=null&&popupWindow.isShowing()) {
            popupWindow.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            DebugLog.createLog(String.valueOf(requestCode));
            // The bitmap is written to a temp file for upload. Request code 0 also shows the
            // bitmap in the icon view.
            Bitmap bitmap = mCreatePresenter.uriToBitmap(this,data);
            File file = PathUtils.writeBitmapToTempFile(CreateActivitiesActivity.this,bitmap);
            switch (requestCode){
                case 0:
                    ((ImageView)findViewById(R.id.activityCreateGroups_iconImageView)).setImageBitmap(bitmap);
                    break;
            }
            // Replaces the slot for this request code, so picking the icon again keeps only the
            // latest file.
            fileList.set(requestCode,file);
        }
    }

    public void onSendClicked(View v){
        // A negative skill index means no sport has been chosen from the popup menu yet.
        if(mCreatePresenter.getSkillIndex()<0) {
            Toast.makeText(getBaseContext(), getString(R.string.please_select_sport_item), Toast.LENGTH_SHORT).show();
            return;
        }
        if(mCreatePresenter.getEdit(this,R.id.activityCreateGroups_startTimeInclude).isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.please_select_start_time), Toast.LENGTH_SHORT).show();
            return;
        }
        if(mCreatePresenter.getEdit(this, R.id.activityCreateGroups_endTimeInclude).isEmpty()){
            Toast.makeText(getBaseContext(), getString(R.string.please_select_end_time), Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty check runs first so Integer.valueOf never parses "". For example, "1" is
        // rejected and "2" passes. The field uses number input, set in initLayout.
        if(mCreatePresenter.getEdit(this,R.id.activityCreateGroups_totalUserInclude).isEmpty()||Integer.valueOf(mCreatePresenter.getEdit(this,R.id.activityCreateGroups_totalUserInclude))<2) {
            Toast.makeText(getBaseContext(), getString(R.string.at_least_2_people), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disables the button so the form cannot be sent twice while the request is pending.
        // error() enables it again, and success() closes the screen.
        findViewById(R.id.activityCreateGroups_sendButton).setEnabled(false);
        ActivitiesEntity entity = generateRequestEntity(this);
        entity.setFileList(fileList);
        entity.setUser_id(APIManager.getInstance().getUserid());
        // The group id comes from the launching intent, keyed by the enum constant's name.
        entity.setGroup_id(getIntent().getStringExtra(DetailPresenter.BundleType.STRING_GROUP_ID.name()));

        // The toast is built on the application context so it can still show after finish() has
        // closed this activity.
        final Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.successfully_created_please_wait_for_the_approve),Toast.LENGTH_SHORT);
        APIManager.getInstance().postEventCreate(entity, new APIManager.GenericCallback() {
            @Override
            public void success() {
                DebugLog.createLog();
                toast.show();
                CreateActivitiesActivity.this.finish();
            }

            @Override
            public void error(Exception error) {
                DebugLog.createLog(error.getMessage());
                findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
            }
        });
    }

    private ActivitiesEntity generateRequestEntity(CreateActivitiesActivity activity){
        CreatePresenter presenter = mCreatePresenter;
        ActivitiesEntity reqEntity = new ActivitiesEntity(false);
        Switch showTrainerSwitch = ((Switch)activity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch));
        // Sent as the text "true" or "false". The switch is read even though initLayout hides its
        // layout.
        reqEntity.setIs_show_profile(String.valueOf(showTrainerSwitch.isChecked()));
        reqEntity.setGroup_type(presenter.generateGroupType(this));
        reqEntity.setSkill_type(presenter.generateSkillType(this, mCreatePresenter.getSkillIndex()));
        reqEntity.setName(presenter.getEdit(activity, R.id.activityCreateGroups_nameInclude));
        reqEntity.setAddress(presenter.getEdit(activity, R.id.activityCreateGroups_addressInclude));
        reqEntity.setArea(presenter.getEdit(activity, R.id.activityCreateGroups_areaInclude));
        reqEntity.setSummary(presenter.getEdit(activity, R.id.activityCreateGroups_summaryInclude));
        reqEntity.setTotal_user(presenter.getEdit(activity, R.id.activityCreateGroups_totalUserInclude));
        reqEntity.setPrice(presenter.getEdit(activity, R.id.activityCreateGroups_priceInclude));
        // Turns the picker's local "yyyy-MM-dd HH:mm" into the server's UTC
        // "yyyy-MM-ddTHH:mm:00.000Z".
        reqEntity.setStart_time(DateUtils.localToServer(presenter.getEdit(activity, R.id.activityCreateGroups_startTimeInclude)));
        reqEntity.setEnd_time(DateUtils.localToServer(presenter.getEdit(activity, R.id.activityCreateGroups_endTimeInclude)));
        RadioButton enterprises = (RadioButton) activity.findViewById(R.id.activityCreateGroups_enterprisesRadioButton);
        // Company fields are sent only when the enterprise option is checked; otherwise they stay
        // unset on the entity.
        if(enterprises.isChecked()){
            reqEntity.setCompney_name(presenter.getEdit(activity, R.id.activityCreateGroups_compneyNameInclude));
            reqEntity.setCompney_url(presenter.getEdit(activity, R.id.activityCreateGroups_compneyUrlInclude));
            reqEntity.setCompney_phone(presenter.getEdit(activity, R.id.activityCreateGroups_compneyPhoneInclude));
            reqEntity.setCompney_email(presenter.getEdit(activity, R.id.activityCreateGroups_compneyEmailInclude));
        }
        return reqEntity;
    }

    public void initLayout(CreateActivitiesActivity activity){
        CreatePresenter presenter = mCreatePresenter;
        activity.findViewById(R.id.activityCreateGroups_iconImageView).setOnClickListener(activity);
        // Hides the trainer switch row, so the user never sees the switch that
        // generateRequestEntity reads.
        activity.findViewById(R.id.activityCreateGroups_isShowTrainerLayout).setVisibility(View.GONE);
        ((Switch)activity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch)).setOnCheckedChangeListener(activity);
        ((RadioGroup)activity.findViewById(R.id.activityCreateGroups_groupTypeRadioGroup)).setOnCheckedChangeListener(activity);
        presenter.setEdit(activity, R.id.activityCreateGroups_nameInclude, R.drawable.activities_title, getString(R.string.please_enter_event_name));
        presenter.setEdit(activity, R.id.activityCreateGroups_summaryInclude, R.drawable.activities_summary, getString(R.string.please_enter_summary));
        EditText startTime = presenter.setEdit(activity, R.id.activityCreateGroups_startTimeInclude, R.drawable.activities_time, getString(R.string.please_enter_start_time));
        startTime.setOnClickListener(activity);
        // Turning off touch focus makes a tap raise onClick, which opens the start dialog, instead
        // of bringing up the keyboard.
        startTime.setFocusableInTouchMode(false);
        // This tag is the key that the first switch in onClick matches on.
        startTime.setTag("startEdit");
        EditText endTime = presenter.setEdit(activity, R.id.activityCreateGroups_endTimeInclude, R.drawable.activities_time, getString(R.string.please_enter_end_time));
        endTime.setOnClickListener(activity);
        endTime.setTag("endEdit");
        endTime.setFocusableInTouchMode(false);
        presenter.setEdit(activity, R.id.activityCreateGroups_areaInclude, R.drawable.activities_area, getString(R.string.please_enter_enter_area));
        presenter.setEdit(activity, R.id.activityCreateGroups_addressInclude, R.drawable.activities_address, getString(R.string.please_enter_address));
        EditText totalUser = presenter.setEdit(activity, R.id.activityCreateGroups_totalUserInclude, R.drawable.activities_total_user, getString(R.string.at_least_2_people));
        totalUser.setInputType(InputType.TYPE_CLASS_NUMBER);
        activity.findViewById(R.id.activityCreateGroups_skillTypeLayout).setOnClickListener(activity);
        EditText price = presenter.setEdit(activity, R.id.activityCreateGroups_priceInclude, R.drawable.activities_price, getString(R.string.please_enter_price));
        price.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Company fields are set up on every launch, even before the enterprise option is chosen.
        initCompeny(presenter,activity);
    }

    public void initCompeny(CreatePresenter presenter,Activity activity){
        // This form of setEdit takes an extra argument, passed as an empty string for each company
        // field.
        presenter.setEdit(activity, R.id.activityCreateGroups_compneyNameInclude, R.drawable.activities_compney_anme, getString(R.string.company_name),"");
        presenter.setEdit(activity, R.id.activityCreateGroups_compneyUrlInclude, R.drawable.activities_compney_url, getString(R.string.company_web),"");
        presenter.setEdit(activity, R.id.activityCreateGroups_compneyPhoneInclude, R.drawable.activities_compney_phone, getString(R.string.company_phone),"").setInputType(InputType.TYPE_CLASS_NUMBER);
        presenter.setEdit(activity, R.id.activityCreateGroups_compneyEmailInclude, R.drawable.activities_compney_email, getString(R.string.company_email),"");
    }

    /**
     * Reuses a dialog passed in, or inflates a new one from the shared layout. The confirm button
     * gets the given tag so the one onClick can tell the start and end dialogs apart.
     */
    private Dialog createDialog(Dialog dialog,String tag){
        if(dialog==null) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_start_end_time);
        }
        View confirm = dialog.findViewById(R.id.customDialogStartEndTime_confirmButton);
        confirm.setOnClickListener(this);
        confirm.setTag(tag);
        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Untagged views give "null" here and match no case, so they fall through to the id switch
        // below.
        switch (String.valueOf(v.getTag())){
            case "startEdit":
                DebugLog.createLog("activityCreateGroups_startTimeInclude");
                startDialog.show();
                break;
            case "endEdit":
                DebugLog.createLog("activityCreateGroups_endTimeInclude");
                endDialog.show();
                break;
            case "startConfirm":
                // Writes the dialog's picked value into the start field. Dismissing the dialog is
                // left to the presenter or the user.
                setEditText(this, R.id.activityCreateGroups_startTimeInclude, mCreatePresenter.getDateTime(startDialog));
                break;
            case "endConfirm":
                setEditText(this,R.id.activityCreateGroups_endTimeInclude,mCreatePresenter.getDateTime(endDialog));
                break;
        }
        // Runs for every click, after the tag switch; only the icon and the skill layout match
        // here.
        switch(v.getId()){
            case R.id.activityCreateGroups_iconImageView:
                // Request code 0 comes back in onActivityResult and picks the icon view and
                // fileList slot 0.
                mCreatePresenter.selectMyImage(this, 0);
                break;
            case R.id.activityCreateGroups_skillTypeLayout:
                // Passes the current popup in and keeps the one returned, so onBackPressed can
                // close it.
                popupWindow = mCreatePresenter.showMenuPopupWindow(this, popupWindow, v);
                break;
        }
    }

    public void setEditText(Activity activity,int includeId,String text){
        // Each include layout holds an input with the shared id includeEditUtil_inputEditText, so
        // the lookup is scoped to includeId first.
        EditText et = (EditText) activity.findViewById(includeId).findViewById(R.id.includeEditUtil_inputEditText);
        et.setText(text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.activityCreateGroups_userRadioButton:
                // Switching back to user resets the company fields with empty text, then calls
                // settingCompenyEdit with false, as onCreate does.
                initCompeny(mCreatePresenter, this);
                mCreatePresenter.settingCompenyEdit(this, false);
                break;
            case R.id.activityCreateGroups_enterprisesRadioButton:
                mCreatePresenter.settingCompenyEdit(this, true);
                // Choosing enterprise makes the company fields count, and generateRequestEntity
                // then includes them in the request.
                Toast.makeText(getBaseContext(), getString(R.string.please_upload_company_logo), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
