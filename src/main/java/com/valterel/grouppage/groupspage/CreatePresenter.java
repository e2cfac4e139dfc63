/*
 * Holds the view logic behind the group creation screen. It wires listeners and input rows that
 * each have a hint and an icon, toggles the company fields, opens the image picker and the sport
 * menu, and reads values back out of the views. Input rows are included layouts that share the
 * same inner ids, so every read or write first finds the include and then the view inside it. The
 * chosen sport is kept as an index into the skill_list array, starting at -1 for none, and becomes
 * its English name only when the request is built. It also reads a date and time from a picker
 * dialog and checks whether the stored user type is trainee.
 */
package com.valterel.grouppage.groupspage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import com.valterel.R;
import com.valterel.bases.BaseView;
import com.valterel.grouppage.adapters.SkillListAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.GroupsEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.ScreenUtil;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

public class CreatePresenter implements AdapterView.OnItemClickListener {
    private CreateView mCreateView;
    /**
     * -1 means nothing is chosen. CreateGroupsActivity refuses to send while the value is
     * negative, and generateSkillType needs a valid index into skill_list.
     */
    private int mSkillIndex = -1;

    public CreatePresenter(CreateView createView) {
        mCreateView = createView;
        // The view is given its presenter right away. A null view is allowed and just skips that
        // call.
        if (createView != null) {
            mCreateView.setPresenter(this);
        }
    }

    public int getSkillIndex() {
        return mSkillIndex;
    }

    public void setSkillIndex(int skillIndex) {
        this.mSkillIndex = skillIndex;
    }

    public void initLayout(CreateGroupsActivity activity) {
        activity.findViewById(R.id.activityCreateGroups_iconImageView).setOnClickListener(activity);
        // For trainees the show-trainer row is hidden, but generateRequestEntity still reads the
        // switch, so its default state is what gets sent.
        if(isTrainee()){
            activity.findViewById(R.id.activityCreateGroups_isShowTrainerLayout).setVisibility(View.GONE);
        }
        ((Switch) activity.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch)).setOnCheckedChangeListener(activity);
        ((RadioGroup) activity.findViewById(R.id.activityCreateGroups_groupTypeRadioGroup)).setOnCheckedChangeListener(activity);
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_nameInclude,
                R.drawable.group_title,
                activity.getString(R.string.please_enter_group_name));
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_addressInclude,
                R.drawable.group_address,
                activity.getString(R.string.please_enter_address));
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_summaryInclude,
                R.drawable.group_summary,
                activity.getString(R.string.please_enter_summary));
        activity.findViewById(R.id.activityCreateGroups_skillTypeLayout).setOnClickListener(activity);
        // Company inputs start out empty; whether they are visible is set separately by
        // settingCompenyEdit.
        CreatePresenter.this.initCompeny(activity);
    }


    public void initCompeny(Activity activity) {
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_compneyNameInclude,
                R.drawable.group_compney_anme,
                activity.getString(R.string.company_name), "");
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_compneyUrlInclude,
                R.drawable.group_compney_url,
                activity.getString(R.string.company_web), "");
        // setEdit returns the inner EditText, which lets the phone field switch to a numeric input
        // type in the same statement.
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_compneyPhoneInclude,
                R.drawable.group_compney_phone,
                activity.getString(R.string.company_phone), "").setInputType(InputType.TYPE_CLASS_NUMBER);
        CreatePresenter.this.setEdit(activity,
                R.id.activityCreateGroups_compneyEmailInclude,
                R.drawable.group_compney_email,
                activity.getString(R.string.company_email), "");
    }

    public EditText setEdit(Activity activity, int includeId, int drawableId, String hint) {
        // The icon and input ids repeat in every include, so they are looked up inside the
        // include's view rather than in the whole activity. The icon is set as a background, not
        // as an image source.
        View layout = activity.findViewById(includeId);
        layout.findViewById(R.id.includeEditUtil_iconImageView)
                .setBackgroundResource(drawableId);
        EditText et = (EditText) layout.findViewById(R.id.includeEditUtil_inputEditText);
        et.setHint(hint);
        return et;
    }

    public EditText setEdit(Activity activity, int includeId, int drawableId, String hint, String text) {
        EditText et = setEdit(activity, includeId, drawableId, hint);
        // This overload also replaces the current text, and it is used to reset inputs to a given
        // value such as the empty string.
        et.setText(text);
        return et;
    }

    public EditText setCompanyEdit(Activity activity, int includeId, int drawableId, String hint, String text, GroupsEntity.GroupType groupType) {
        EditText et = setEdit(activity, includeId, drawableId, hint, text);
        // Only the enterprises type shows the row; any other value, including null, hides it.
        if (groupType == GroupsEntity.GroupType.enterprises) {
            activity.findViewById(includeId).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(includeId).setVisibility(View.GONE);
        }
        return et;
    }

    public void settingCompenyEdit(Activity activity, boolean show) {
        View name = activity.findViewById(R.id.activityCreateGroups_compneyNameInclude);
        View url = activity.findViewById(R.id.activityCreateGroups_compneyUrlInclude);
        View phone = activity.findViewById(R.id.activityCreateGroups_compneyPhoneInclude);
        View email = activity.findViewById(R.id.activityCreateGroups_compneyEmailInclude);
        if (show) {
            name.setVisibility(View.VISIBLE);
            url.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
            url.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }
    }

    public Bitmap uriToBitmap(Activity activity, Intent data) {
        // Returns null when no result intent came back, and also when the picked URI cannot be
        // opened.
        if (data == null) {
            return null;
        }
        Uri selectedImageUri = data.getData();
        Bitmap bitmap = null;
        try {
            bitmap = PathUtils.decodeUri(activity, selectedImageUri, 200);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void selectMyImage(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Multiple selection is requested only when the calling activity's class name matches this
        // exact string; every other caller gets a single-image pick. The result goes to the
        // caller's onActivityResult under the given request code.
        if(activity.getClass().getName().equals("com.valterel.profilepage.TrainerPhotoActivity")){
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, ""), requestCode);
    }

    public PopupWindow showMenuPopupWindow(Activity activity, PopupWindow popupWindow, View anchorView) {
        View dropdownLayout = LayoutInflater.from(activity).inflate(R.layout.custom_spinner_skill_type_layout, null);
        // An existing popup is reused rather than rebuilt, while the dropdown layout is inflated
        // again on every call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(dropdownLayout);
        }

        WindowManager windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int xOff = width / 3 - popupWindow.getWidth() / 2;

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The menu takes the anchor's width, so it lines up with the tapped row.
        popupWindow.setWidth(anchorView.getWidth());
        popupWindow.setOutsideTouchable(true);
        // A PopupWindow needs a background drawable for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = (ListView) dropdownLayout.findViewById(R.id.customSpinnerSkillTypeLayout_skillListView);
        // The menu entries are read from skill_list in the current locale, while generateSkillType
        // reads the same array in English.
        String[] skillData = activity.getResources().getStringArray(R.array.skill_list);
        listView.setAdapter(new SkillListAdapter(this, activity, popupWindow, skillData));

        Rect anchorRect = ScreenUtil.locateView(anchorView);
        // shown 95dp above the anchor view
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, anchorRect.left, anchorRect.top - ScreenUtil.getPxByDp(activity, 95));

        // Returned so the caller can keep it and dismiss it on back press.
        return popupWindow;
    }

    public void initListener(CreateGroupsActivity createGroupsActivity) {
    }

    public String getEdit(Activity activity, int includeId) {

        // Returns the text of the include's inner EditText exactly as typed, without trimming.
        return ((EditText) activity.findViewById(includeId)
                .findViewById(R.id.includeEditUtil_inputEditText))
                .getText().toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.createLog("position : " + position);
    }

    public String generateGroupType(Activity activity) {
        RadioButton userRadioButton = ((RadioButton) activity.findViewById(R.id.activityCreateGroups_userRadioButton));
        // Any state other than the user button being checked, including neither button being
        // checked, counts as enterprises.
        return userRadioButton.isChecked() ? GroupsEntity.GroupType.user.name() : GroupsEntity.GroupType.enterprises.name();
    }

    public String generateSkillType(Activity activity, int index) {
        Configuration conf = activity.getResources().getConfiguration();
        // A copy of the current configuration with an English locale is used to build a separate
        // Resources object, so the array is read in English whatever the device language. For
        // index 2 the method returns the third English entry.
        Configuration englishConf = new Configuration(conf);
        englishConf.locale = new Locale("en");

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Resources res = new Resources(activity.getAssets(), dm, englishConf);

        // Throws ArrayIndexOutOfBoundsException for -1 or for an index past the end, which is why
        // callers check the index first.
        String resultString = res.getStringArray(R.array.skill_list)[index];

        englishConf.locale = Locale.getDefault();
        // Reapplies the original configuration to the activity's resources, so later lookups
        // follow the device locale again. The locale change just above only touches the local
        // copy.
        activity.getBaseContext().getResources().updateConfiguration(conf, null);
        return resultString;
    }

    public String getDateTime(Dialog dialog) {
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainDatePicker);
        Calendar cal = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so the month passes through unchanged.
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        CharSequence date = DateFormat.format("yyyy-MM-dd", cal);

        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainTimePicker);
        DebugLog.createLog("getCurrentHour " + timePicker.getCurrentHour());
        // getCurrentHour gives the hour from 0 to 23. The result is the date, a space, then the
        // hour and minute joined by a colon, each passed through DateUtils.checkDigit.
        String time = String.format(" %s:%s",
                DateUtils.checkDigit(timePicker.getCurrentHour()),
                DateUtils.checkDigit(timePicker.getCurrentMinute()));

        // The dialog is closed as a side effect, before the text is returned.
        dialog.dismiss();
        return date + time;
    }
    public boolean isTrainee() {
        String userType = APIManager.getInstance().getUsertype();
        // A missing user type counts as not a trainee, and the comparison is case-sensitive.
        return userType != null &&
                userType.equals("trainee");
    }

    /**
     * Contract for the screen. It adds nothing beyond BaseView, whose setPresenter the constructor
     * calls.
     */
    public interface CreateView extends BaseView<CreatePresenter> {

    }
}
