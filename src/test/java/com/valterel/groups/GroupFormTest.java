/*
 * Drives the group and event create and edit forms under Robolectric as a freshly signed-up
 * trainer or trainee. Each test reaches a form from the group screen's overflow popup or from a
 * detail screen, fills the input includes, answers the skill popup and the image picker, and
 * presses send. Results are checked in the latest toast and by reading the records back from the
 * server through the GroupsTestCase helpers. Sending is asynchronous, so a successful send is
 * awaited with isFinishing. Tests that change the default time zone or the default
 * uncaught-exception handler put them back in a finally block.
 */
package com.valterel.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valterel.R;
import com.valterel.grouppage.activitiespage.CreateActivitiesActivity;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.activitiespage.EditActivitiesActivity;
import com.valterel.grouppage.groupspage.CreateGroupsActivity;
import com.valterel.grouppage.groupspage.DetailGroupsActivity;
import com.valterel.grouppage.groupspage.EditGroupsActivity;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupsEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.TimeZone;

/** Creating and editing groups and events. */
public class GroupFormTest extends GroupsTestCase {

    @Test
    public void trainerCreatesGroupFromTheMenu() throws Exception {
        trainer();
        menu(openGroups().get(), R.id.customMenuGroupMoreItem_createGroupTextView);
        CreateGroupsActivity form = follow(CreateGroupsActivity.class).get();
        edit(form, R.id.activityCreateGroups_nameInclude).setText("Runners");
        edit(form, R.id.activityCreateGroups_addressInclude).setText("Park road");
        // The enterprises radio sets the group type that is read back as "enterprises" at the end.
        form.findViewById(R.id.activityCreateGroups_enterprisesRadioButton).performClick();
        edit(form, R.id.activityCreateGroups_compneyNameInclude).setText("ACME");
        ((Switch) form.findViewById(R.id.activityCreateGroups_isShowTrainerSwitch)).setChecked(true);
        form.findViewById(R.id.activityCreateGroups_iconImageView).performClick();
        // Must follow the icon click, because pick answers the activity the form started for a
        // result.
        pick(form);
        // Row 13 of the skill popup is expected to read Running, and choosing it must also close
        // the popup, as the next two lines check.
        chooseSkill(form, 13);
        assertEquals("Running", ((TextView) form.findViewById(R.id.activityCreateGroups_skillTypeTextView)).getText().toString());
        assertFalse(popup().isShowing());

        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        // The send only starts the upload, and the form finishes once the server has accepted the
        // group.
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.successfully_created_please_wait_for_the_approve), ShadowToast.getTextOfLatestToast());
        // The trainer has just signed up, so this group is the only entry in the "me" list.
        GroupsEntity g = groups("me").get(0);
        assertEquals("Runners", g.getName());
        assertEquals("Park road", g.getAddress());
        assertEquals("Running", g.getSkill_type());
        assertEquals("enterprises", g.getGroup_type());
        assertEquals("ACME", g.getCompney_name());
        // The checked trainer switch is stored as the string "true", not as a boolean.
        assertEquals("true", g.getIs_show_profile());
        // The picked local file has been replaced by the URL the upload returned.
        assertTrue(g.getIcon(), g.getIcon().startsWith("http://"));
    }

    @Test
    public void traineeMustChooseSportAndSeesNoTrainerSwitch() {
        trainee();
        menu(openGroups().get(), R.id.customMenuGroupMoreItem_createGroupTextView);
        CreateGroupsActivity form = follow(CreateGroupsActivity.class).get();
        // The trainer switch row is hidden for trainees.
        assertEquals(View.GONE, form.findViewById(R.id.activityCreateGroups_isShowTrainerLayout).getVisibility());
        edit(form, R.id.activityCreateGroups_nameInclude).setText("Walkers");
        // No skill has been chosen, so the send is refused with a toast, the form stays open and
        // nothing reaches the server.
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        assertEquals(form.getString(R.string.please_select_sport_item), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(groups("me").isEmpty());
    }

    @Test
    public void failedUploadLetsTheUserSendAgain() throws Exception {
        trainer();
        menu(openGroups().get(), R.id.customMenuGroupMoreItem_createGroupTextView);
        CreateGroupsActivity form = follow(CreateGroupsActivity.class).get();
        form.findViewById(R.id.activityCreateGroups_iconImageView).performClick();
        pick(form);
        // A skill is chosen so that validation passes and the send goes as far as the upload.
        chooseSkill(form, 0);
        // the icon's temporary file is gone before it is sent, so the upload fails
        for (File f : form.getCacheDir().listFiles()) {
            f.delete();
        }
        // Holds any exception that reaches the default handler, for example from the upload's
        // worker thread, so the end of the test can fail on it.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            View send = form.findViewById(R.id.activityCreateGroups_sendButton);
            send.performClick();
            // The button is disabled while the request is in flight, and it is enabled again only
            // after the failure has been handled.
            assertFalse(send.isEnabled());
            waitUntil(send::isEnabled);
            // Gives a late callback 200 ms to throw while the recording handler is still
            // installed.
            Thread.sleep(200);
        } finally {
            // Restored even when an assertion fails, so later tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        assertFalse(form.isFinishing());
    }

    @Test
    public void ownerAddsEventToGroup() throws Exception {
        trainer();
        // The group type is "user", so the group appears on tab 1, which the next line opens.
        String groupId = createGroup("Runners", "user");
        View page = page(openGroups().get(), 1);
        clickGroup(page, groupId);
        DetailGroupsActivity detail = follow(DetailGroupsActivity.class).get();
        // The add button sits inside the activities include of the group detail and opens the
        // event form for that group.
        detail.findViewById(R.id.activityDetailGroups_activitiesInclude).findViewById(R.id.includeEditUtil_addImageView).performClick();
        CreateActivitiesActivity form = follow(CreateActivitiesActivity.class).get();
        edit(form, R.id.activityCreateGroups_nameInclude).setText("Morning run");
        edit(form, R.id.activityCreateGroups_areaInclude).setText("Pudong");
        // A price of "0" is accepted.
        edit(form, R.id.activityCreateGroups_priceInclude).setText("0");
        chooseSkill(form, 13);
        // setTime changes only the date, so start is May 6 2030 and end is May 7 2030.
        setTime(form, R.id.activityCreateGroups_startTimeInclude, 6);
        setTime(form, R.id.activityCreateGroups_endTimeInclude, 7);
        form.findViewById(R.id.activityCreateGroups_iconImageView).performClick();
        pick(form);

        // A total of 1 is rejected with the at-least-2-people toast, and 5 is then accepted.
        edit(form, R.id.activityCreateGroups_totalUserInclude).setText("1");
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        assertEquals(form.getString(R.string.at_least_2_people), ShadowToast.getTextOfLatestToast());
        edit(form, R.id.activityCreateGroups_totalUserInclude).setText("5");
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        waitUntil(form::isFinishing);

        ActivitiesEntity e = group(groupId).getEvents().get(0);
        assertEquals("Morning run", e.getName());
        assertEquals("Pudong", e.getArea());
        assertEquals("5", e.getTotal_user());
        assertEquals("Running", e.getSkill_type());
        // The date and whole seconds are fixed, but the hour and minute are left open because the
        // time picker was never set.
        assertTrue(e.getStart_time(), e.getStart_time().matches("2030-05-06T\\d\\d:\\d\\d:00\\.000Z"));
        assertTrue(e.getEnd_time(), e.getEnd_time().startsWith("2030-05-07T"));
        assertTrue(e.getIcon(), e.getIcon().startsWith("http://"));
    }

    /** On a device at +08:00 the picked time goes to the server in UTC and shows again as picked. */
    @Test
    public void eventTimeIsSentInUtcAndShownInLocalTime() throws Exception {
        // Saved so the finally block can restore the default zone for the other tests.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Shanghai is +08:00, so a pick of 09:30 local should be sent as 01:30 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            trainer();
            String groupId = createGroup("Runners", "user");
            clickGroup(page(openGroups().get(), 1), groupId);
            follow(DetailGroupsActivity.class).get().findViewById(R.id.activityDetailGroups_activitiesInclude)
                    .findViewById(R.id.includeEditUtil_addImageView).performClick();
            CreateActivitiesActivity form = follow(CreateActivitiesActivity.class).get();
            edit(form, R.id.activityCreateGroups_nameInclude).setText("Morning run");
            chooseSkill(form, 13);
            edit(form, R.id.activityCreateGroups_startTimeInclude).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((DatePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainDatePicker)).updateDate(2030, 4, 6);
            ((TimePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainTimePicker)).setCurrentHour(9);
            ((TimePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainTimePicker)).setCurrentMinute(30);
            // The start is now May 6 2030 at 09:30 local time.
            dialog.findViewById(R.id.customDialogStartEndTime_confirmButton).performClick();
            setTime(form, R.id.activityCreateGroups_endTimeInclude, 7);
            edit(form, R.id.activityCreateGroups_totalUserInclude).setText("5");
            form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
            waitUntil(form::isFinishing);

            // Converted for the server: 09:30 at +08:00 minus 8 hours gives 01:30Z on the same
            // day.
            assertEquals("2030-05-06T01:30:00.000Z", group(groupId).getEvents().get(0).getStart_time());
            clickEvent(page(openGroups().get(), 1), "Morning run");
            DetailActivitiesActivity detail = follow(DetailActivitiesActivity.class).get();
            // The detail converts the UTC value back, so 01:30Z is shown as 09:30 again, followed
            // by " - " and the end time.
            assertTrue(edit(detail, R.id.activityDetailGroups_timeInclude).getText().toString().startsWith("2030-05-06 09:30 - "));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eventNeedsStartAndEndTime() {
        trainer();
        menu(openGroups().get(), R.id.customMenuGroupMoreItem_createActivityTextView);
        CreateActivitiesActivity form = follow(CreateActivitiesActivity.class).get();
        // A skill is chosen so that only the time checks are left to fail.
        chooseSkill(form, 2);
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        // Without either time, the start time is checked first.
        assertEquals(form.getString(R.string.please_select_start_time), ShadowToast.getTextOfLatestToast());
        setTime(form, R.id.activityCreateGroups_startTimeInclude, 6);
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        assertEquals(form.getString(R.string.please_select_end_time), ShadowToast.getTextOfLatestToast());
        // A failed check leaves the send button enabled.
        assertTrue(form.findViewById(R.id.activityCreateGroups_sendButton).isEnabled());
    }

    @Test
    public void ownerEditsGroupFromItsDetail() throws Exception {
        trainer();
        // createGroup also sets the company name to ACME, which the edit form must load.
        String groupId = createGroup("Runners", "enterprises");
        View page = page(openGroups().get(), 1);
        clickGroup(page, groupId);
        DetailGroupsActivity detail = follow(DetailGroupsActivity.class).get();
        shadowOf(detail).clickMenuItem(R.id.groupDetailMenu_editItem);
        EditGroupsActivity form = follow(EditGroupsActivity.class).get();
        assertEquals("Runners", edit(form, R.id.activityCreateGroups_nameInclude).getText().toString());
        assertEquals("ACME", edit(form, R.id.activityCreateGroups_compneyNameInclude).getText().toString());
        // The skill row is hidden when editing a group.
        assertEquals(View.GONE, form.findViewById(R.id.activityCreateGroups_skillTypeLayout).getVisibility());

        form.findViewById(R.id.activityCreateGroups_iconImageView).performClick();
        pick(form);
        // On the edit form a picked icon is uploaded to the group at once, before send is pressed.
        waitUntil(() -> group(groupId).getIcon().startsWith("http://"));
        edit(form, R.id.activityCreateGroups_nameInclude).setText("Fast runners");
        edit(form, R.id.activityCreateGroups_compneyNameInclude).setText("ACME Ltd");
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        waitUntil(form::isFinishing);
        // An edit ends with the update toast rather than the approval toast used for creation.
        assertEquals(form.getString(R.string.update_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Fast runners", group(groupId).getName());
        assertEquals("ACME Ltd", group(groupId).getCompney_name());
    }

    @Test
    public void ownerEditsEventFromItsDetail() throws Exception {
        trainer();
        String groupId = createGroup("Runners", "user");
        // Seeds an event starting at 2030-05-06T09:30:00.000Z in Pudong.
        createEvent(groupId, "Morning run", "");
        clickEvent(page(openGroups().get(), 1), "Morning run");
        DetailActivitiesActivity detail = follow(DetailActivitiesActivity.class).get();
        // The owner sees no send button on their own event.
        assertEquals(View.GONE, detail.findViewById(R.id.activityDetailGroups_eventSendButton).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.groupDetailMenu_editItem);
        EditActivitiesActivity form = follow(EditActivitiesActivity.class).get();
        assertEquals("Pudong", edit(form, R.id.activityCreateGroups_areaInclude).getText().toString());
        assertEquals("2030-05-06 09:30", edit(form, R.id.activityCreateGroups_startTimeInclude).getText().toString());

        form.findViewById(R.id.activityCreateGroups_iconImageView).performClick();
        pick(form);
        // As with groups, a picked event icon is uploaded immediately.
        waitUntil(() -> group(groupId).getEvents().get(0).getIcon().startsWith("http://"));
        edit(form, R.id.activityCreateGroups_nameInclude).setText("Evening run");
        form.findViewById(R.id.activityCreateGroups_sendButton).performClick();
        waitUntil(form::isFinishing);
        ActivitiesEntity e = group(groupId).getEvents().get(0);
        assertEquals("Evening run", e.getName());
        assertEquals("Pudong", e.getArea());
        // Only the name changed, so the start time goes back unchanged: 09:30Z in, 09:30Z out.
        assertEquals("2030-05-06T09:30:00.000Z", e.getStart_time());
    }

    /** Opens the time field's dialog and confirms a day in May 2030. */
    private static void setTime(android.app.Activity form, int include, int day) {
        // Tapping the time field opens the start/end dialog, which ShadowDialog then returns as
        // the latest dialog.
        edit(form, include).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.customDialogStartEndTime_mainDatePicker)).updateDate(2030, 4, day);
        // The time picker is left as it is, so only the day is decided here.
        dialog.findViewById(R.id.customDialogStartEndTime_confirmButton).performClick();
    }
}
