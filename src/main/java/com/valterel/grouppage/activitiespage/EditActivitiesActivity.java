/*
 * Edits an existing event on the shared create-event layout. onCreate reads the event through
 * DetailPresenter and builds two time-picker dialogs before filling the form, because the time
 * fields open those dialogs on tap. Taps are routed in onClick by view tag and id: time fields
 * open a dialog, dialog confirm buttons write the picked time back, and the icon opens an image
 * picker whose result uploads at once in onActivityResult. onSendClicked rebuilds a request from
 * the form fields and sends it as a PATCH, and a successful reply closes the screen.
 */
package com.valterel.grouppage.activitiespage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.groupspage.CreatePresenter;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Implements its own click listener so time fields, dialog buttons and the icon share one tag- and
 * id-based dispatcher.
 */
public class EditActivitiesActivity extends BaseActivity implements View.OnClickListener {

    private CreatePresenter mCreatePresenter;
    /**
     * The event as loaded at start. It supplies the form's initial values and the id used for icon
     * uploads.
     */
    private ActivitiesEntity mEntity;
    /**
     * Start and end time pickers, built once in onCreate and reused on every tap.
     */
    private Dialog startDialog;
    private Dialog endDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_create_events);
        setupBackButton();
        mCreatePresenter = new CreatePresenter(null);
        // The form is filled from this entity, while onSendClicked reads the event again through a
        // new DetailPresenter.
        mEntity = new DetailPresenter(null).generateEventExtra(this);

        // Both fields are still null here, so each call builds a new dialog. The tag given to its
        // confirm button is the key onClick matches.
        startDialog = createDialog(startDialog, "startConfirm");
        endDialog = createDialog(endDialog, "endConfirm");

        initLayout(this);
    }

    /**
     * Reuses a passed dialog or inflates a new one, then points its confirm button at this
     * activity. The tag must match a case in onClick, or confirming does nothing.
     */
    private Dialog createDialog(Dialog dialog, String tag) {

        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_start_end_time);
        }
        View confirmButton = dialog.findViewById(R.id.customDialogStartEndTime_confirmButton);
        confirmButton.setOnClickListener(this);
        confirmButton.setTag(tag);

        return dialog;
    }

    private void initLayout(EditActivitiesActivity activity) {
        CreatePresenter presenter = mCreatePresenter;
        ActivitiesEntity entity = mEntity;

        if (entity != null) {
            DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(entity));
            setTitle(entity.getName());
            ImageView iconImageView = (ImageView) activity.findViewById(R.id.activityCreateGroups_iconImageView);
            iconImageView.setOnClickListener(activity);

            // The icon is loaded only when its URL contains the upload path tested here; any other
            // value keeps the placeholder.
            if (entity.getIcon().contains("http://www.sample-host.example/uploads/")) {
                Picasso.with(activity).load(entity.getIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(iconImageView);
            }
            // Trainer, group type, skill type and price are hidden because this screen does not
            // edit them, and generateRequestEntity never sends them.
            findViewById(R.id.activityCreateGroups_isShowTrainerLayout).setVisibility(View.GONE);
            activity.findViewById(R.id.activityCreateGroups_groupTypeRadioGroup).setVisibility(View.GONE);
            activity.findViewById(R.id.activityCreateGroups_skillTypeLayout).setVisibility(View.GONE);
            activity.findViewById(R.id.activityCreateGroups_priceInclude).setVisibility(View.GONE);

            presenter.setEdit(activity, R.id.activityCreateGroups_nameInclude, R.drawable.activities_title, getString(R.string.please_enter_event_name), entity.getName());
            presenter.setEdit(activity, R.id.activityCreateGroups_summaryInclude, R.drawable.activities_summary, getString(R.string.please_enter_summary), entity.getSummary());

            // This setEdit call takes no value, so the field starts empty and is filled from
            // start_time only when that is present.
            EditText startTimeEdit = presenter.setEdit(activity, R.id.activityCreateGroups_startTimeInclude, R.drawable.activities_time, getString(R.string.please_enter_start_time));
            startTimeEdit.setOnClickListener(activity);
            // Disabling focus on touch keeps the keyboard closed, so a tap reaches onClick and
            // opens the picker instead of allowing free typing.
            startTimeEdit.setFocusableInTouchMode(false);
            startTimeEdit.setTag("startEdit");

            if (entity.getStart_time() != null) {
                startTimeEdit.setText(DateUtils.serverToLocal(entity.getStart_time()));
            }

            EditText endTimeEdit = presenter.setEdit(activity, R.id.activityCreateGroups_endTimeInclude, R.drawable.activities_time, getString(R.string.please_enter_end_time));
            endTimeEdit.setOnClickListener(activity);
            endTimeEdit.setFocusableInTouchMode(false);
            endTimeEdit.setTag("endEdit");

            if (entity.getEnd_time() != null) {
                endTimeEdit.setText(DateUtils.serverToLocal(entity.getEnd_time()));
            }

            presenter.setEdit(activity, R.id.activityCreateGroups_areaInclude, R.drawable.activities_area, getString(R.string.please_enter_enter_area), entity.getArea());
            presenter.setEdit(activity, R.id.activityCreateGroups_addressInclude, R.drawable.activities_address, getString(R.string.please_enter_address), entity.getAddress());

            EditText totalUserEdit = presenter.setEdit(activity, R.id.activityCreateGroups_totalUserInclude, R.drawable.activities_total_user, getString(R.string.at_least_2_people), entity.getTotal_user());
            // Numeric input only; the value is still read and sent as a string.
            totalUserEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            initCompany(presenter, activity, entity);

            ((Button) activity.findViewById(R.id.activityCreateGroups_sendButton)).setText(activity.getString(R.string.edit_finish));
        }
    }

    /**
     * setCompanyEdit receives the group type, so showing or filling the company rows depends on
     * it. getGroupType is used here rather than enum valueOf.
     */
    private void initCompany(CreatePresenter presenter, Activity activity, ActivitiesEntity entity) {
        GroupsEntity.GroupType groupType = GroupsEntity.GroupType.getGroupType(entity.getGroup_type());
        presenter.setCompanyEdit(activity, R.id.activityCreateGroups_compneyNameInclude, R.drawable.activities_compney_anme, getString(R.string.company_name), entity.getCompney_name(), groupType);
        presenter.setCompanyEdit(activity, R.id.activityCreateGroups_compneyUrlInclude, R.drawable.activities_compney_url, getString(R.string.company_web), entity.getCompney_url(), groupType);
        presenter.setCompanyEdit(activity, R.id.activityCreateGroups_compneyPhoneInclude, R.drawable.activities_compney_phone, getString(R.string.company_phone), entity.getCompney_phone(), groupType);
        presenter.setCompanyEdit(activity, R.id.activityCreateGroups_compneyEmailInclude, R.drawable.activities_compney_email, getString(R.string.company_email), entity.getCompney_email(), groupType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            DebugLog.createLog(String.valueOf(requestCode));
            Bitmap bitmap = mCreatePresenter.uriToBitmap(this, data);
            final File iconFile = PathUtils.writeBitmapToTempFile(this, bitmap);
            // Only request code 0, used for the icon tap, updates the preview image.
            switch (requestCode) {
                case 0:
                    ((ImageView) findViewById(R.id.activityCreateGroups_iconImageView)).setImageBitmap(bitmap);
                    break;
            }
            // The upload runs for every successful result, independent of the code checked above.
            // A null listener means no callback reports how the upload ended.
            APIManager.getInstance().postUploadEventIcon(mEntity.get_id(), iconFile, null);
        }
    }

    /**
     * The send button is disabled until either listener re-enables it, which blocks a second PATCH
     * while one is in flight.
     */
    public void onSendClicked(View v) {
        findViewById(R.id.activityCreateGroups_sendButton).setEnabled(false);
        DetailPresenter detailPresenter = new DetailPresenter(null);
        ActivitiesEntity oldEntity = detailPresenter.generateEventExtra(this);
        ActivitiesEntity newEntity = generateRequestEntity(this, oldEntity);
        // The request entity holds only the form fields, so the id is copied from the stored event
        // to address the update.
        newEntity.set_id(oldEntity.get_id());

        DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(newEntity));

        APIManager.getInstance().patchEventUpdate(
                newEntity,
                patchEventUpdateSuccessListener(this),
                patchEventUpdateErrorListener(this));
    }

    private Response.Listener patchEventUpdateSuccessListener(final EditActivitiesActivity activity) {
        return new Response.Listener<ActivitiesEntity>() {
            @Override
            public void onResponse(ActivitiesEntity response) {
                findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
                DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(response));

                // Re-enabled first so the user can retry after a null reply. Only a non-null reply
                // counts as success and finishes the screen.
                if (response == null) {
                    Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.update_successfully), Toast.LENGTH_SHORT).show();
                    // Closing returns to the detail screen, whose onStart fetches the event again
                    // and shows the saved changes.
                    finish();
                }
            }
        };
    }

    /**
     * Same recovery as a null reply: the button comes back and a generic toast appears; the
     * message is logged when present.
     */
    private Response.ErrorListener patchEventUpdateErrorListener(final EditActivitiesActivity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.activityCreateGroups_sendButton).setEnabled(true);
                Toast.makeText(getBaseContext(), "error", Toast.LENGTH_SHORT).show();
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }


    /**
     * Builds a fresh entity from the current form text, so hidden fields such as price or skill
     * type stay unset in the request.
     */
    private ActivitiesEntity generateRequestEntity(EditActivitiesActivity activity, ActivitiesEntity oldEntity) {
        CreatePresenter presenter = mCreatePresenter;

        ActivitiesEntity reqEntity = new ActivitiesEntity(false);
        reqEntity.setName(presenter.getEdit(activity, R.id.activityCreateGroups_nameInclude));
        reqEntity.setSummary(presenter.getEdit(activity, R.id.activityCreateGroups_summaryInclude));
        reqEntity.setArea(presenter.getEdit(activity, R.id.activityCreateGroups_areaInclude));
        reqEntity.setAddress(presenter.getEdit(activity, R.id.activityCreateGroups_addressInclude));
        reqEntity.setTotal_user(presenter.getEdit(activity, R.id.activityCreateGroups_totalUserInclude));

        // Local "yyyy-MM-dd HH:mm" becomes the server's UTC "yyyy-MM-ddTHH:mm:00.000Z".
        reqEntity.setStart_time(DateUtils.localToServer(presenter.getEdit(activity, R.id.activityCreateGroups_startTimeInclude)));
        reqEntity.setEnd_time(DateUtils.localToServer(presenter.getEdit(activity, R.id.activityCreateGroups_endTimeInclude)));

        // Company fields are read only for enterprise events, decided from the stored group type
        // rather than from anything on this form.
        if (oldEntity != null) {
            GroupsEntity.GroupType groupType = GroupsEntity.GroupType.getGroupType(oldEntity.getGroup_type());
            if (groupType == GroupsEntity.GroupType.enterprises) {
                reqEntity.setCompney_name(presenter.getEdit(activity, R.id.activityCreateGroups_compneyNameInclude));
                reqEntity.setCompney_url(presenter.getEdit(activity, R.id.activityCreateGroups_compneyUrlInclude));
                reqEntity.setCompney_phone(presenter.getEdit(activity, R.id.activityCreateGroups_compneyPhoneInclude));
                reqEntity.setCompney_email(presenter.getEdit(activity, R.id.activityCreateGroups_compneyEmailInclude));
            }
        }

        return reqEntity;
    }


    /**
     * Every include row reuses the same inner EditText id, so the lookup is scoped to the include
     * view to reach the right field.
     */
    public void setEditText(Activity activity, int includeId, String text) {
        View include = activity.findViewById(includeId);
        EditText et = (EditText) include.findViewById(R.id.includeEditUtil_inputEditText);
        et.setText(text);
    }

    @Override
    public void onClick(View v) {
        // String.valueOf turns a missing tag into "null", so untagged views such as the icon match
        // no case here instead of throwing.
        switch (String.valueOf(v.getTag())) {
            case "startEdit":
                DebugLog.createLog("activityCreateGroups_startTimeInclude");

                startDialog.show();
                break;
            case "endEdit":
                DebugLog.createLog("activityCreateGroups_endTimeInclude");

                endDialog.show();
                break;
            case "startConfirm":
                // Copies the date and time chosen in the start dialog into the start field. The
                // dialog is not dismissed here.
                setEditText(this, R.id.activityCreateGroups_startTimeInclude, mCreatePresenter.getDateTime(startDialog));

                break;
            case "endConfirm":
                setEditText(this, R.id.activityCreateGroups_endTimeInclude, mCreatePresenter.getDateTime(endDialog));

                break;
        }

        // A second, id-based dispatch. The icon starts the image picker with request code 0, which
        // onActivityResult checks before updating the preview.
        switch (v.getId()) {
            case R.id.activityCreateGroups_iconImageView:
                mCreatePresenter.selectMyImage(this, 0);
                break;
        }
    }

}
